/*
 * Shows a full-screen modal alert with a title, an optional error icon, a message and one or two
 * stacked buttons. ManagedAlertDialog watches a StateFlow of DialogState and, while its visible
 * flag is set, passes each field on to LandarioAlertDialog, which can also be called directly with
 * its own defaults. Neither function hides the dialog itself: the button and dismiss callbacks
 * must clear visible, or the caller must stop composing it, for the dialog to close.
 */
package app.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.landario.plusapp.R
import kotlinx.coroutines.flow.StateFlow
import app.ui.theme.Dimens

@Composable
fun ManagedAlertDialog(dialogStateFlow: StateFlow<DialogState>) {
    // collectAsState starts from the flow's current value and recomposes on every new DialogState,
    // so the dialog follows the state holder.
    val dialogState by dialogStateFlow.collectAsState()
    // When visible is false nothing is composed, so the Dialog leaves composition and its window
    // is removed.
    if (dialogState.visible) {
        // The lambdas call the handlers on the dialogState read in this recomposition, so a click
        // reaches the callbacks of the latest shown state.
        LandarioAlertDialog(
            title = dialogState.title,
            message = dialogState.message,
            level = dialogState.level,
            showPositiveButton = dialogState.showPositiveButton,
            positiveButtonText = dialogState.positiveButtonText,
            onPositiveButtonClick = { dialogState.onPositiveButtonClick() },
            negativeButtonText = dialogState.negativeButtonText,
            onNegativeButtonClick = { dialogState.onNegativeButtonClick() },
            onDismissRequest = { dialogState.onDismiss() }
        )
    }
}

/**
 * The negative button is always shown, while the positive one can be hidden. Only ERROR and
 * WARNING add an icon; INFO, the default, and null show none. The default button texts are read
 * from string resources during composition.
 */
@Composable
fun LandarioAlertDialog(
    title: String,
    message: String,
    level: AlertLevel? = AlertLevel.INFO,
    showPositiveButton: Boolean = true,
    positiveButtonText: String = stringResource(R.string.General_ButtonTitle_Ok),
    onPositiveButtonClick: () -> Unit = { },
    negativeButtonText: String = stringResource(R.string.General_ButtonTitle_Cancel),
    onNegativeButtonClick: () -> Unit = {},
    onDismissRequest: () -> Unit
) {
    // Back press calls onDismissRequest, but a tap outside does nothing. With
    // usePlatformDefaultWidth off, the fillMaxSize Surface covers the whole window rather than the
    // platform's narrower dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true,
        ),
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = MaterialTheme.shapes.medium,
            color = colorResource(R.color.background),
        ) {
            // Content stacks down from the top, with no vertical scroll and no vertical centring.
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .padding(top = Dimens.topPadding),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    color = colorResource(id = R.color.landario_text_color_white),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineLarge,
                )
                // The else branch covers INFO, null and any other level, so those get no icon and
                // no extra spacer.
                when(level) {
                    AlertLevel.ERROR, AlertLevel.WARNING -> {
                        Spacer(modifier = Modifier.height(24.dp))
                        Image(
                            painter = painterResource(R.drawable.ic_error),
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                        )
                    }
                    else -> {}
                }
                // With an icon the vertical order is title, 24dp, 48dp icon, 24dp, message;
                // without one it is title, 24dp, message.
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = message,
                    modifier = Modifier.fillMaxWidth(),
                    color = colorResource(id = R.color.landario_text_color_white),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )

                // Hiding the positive button also drops its 32dp spacer, so the message is
                // followed only by the 24dp gap before the negative button.
                if (showPositiveButton) {
                    Spacer(modifier = Modifier.height(32.dp))
                    Button(
                        onClick = onPositiveButtonClick,
                        modifier = Modifier
                            .width(Dimens.buttonWidth)
                            .height(50.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.landario_gradient_corral)
                        ),
                    ) {
                        Text(text = positiveButtonText, style = MaterialTheme.typography.titleMedium)
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
                // This button is composed whatever showPositiveButton is, so every dialog offers
                // at least this action.
                Button(
                    onClick = onNegativeButtonClick,
                    modifier = Modifier
                        .width(Dimens.buttonWidth)
                        .height(50.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(R.color.landario_gradient_blue_2)
                    ),
                ) {
                    Text(text = negativeButtonText, style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
}
