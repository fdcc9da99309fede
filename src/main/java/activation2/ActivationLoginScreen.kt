/*
 * Renders the pending-activation screen. It shows a title, a two-step list with step one marked
 * done by a drawn check icon, a description, the given msisdn and a cancel button that hands
 * control back through onActivationCancel. Network status is observed, and whenever it reads
 * DISCONNECTED an error snackbar is posted to the host that BaseScreen displays. CheckCircleIcon
 * fills a clipped circle and places ThickCheckMark, a two-line canvas drawing, at its centre.
 */
package activation2

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.landario.plusapp.R

import app.ui.common.AlertLevel
import app.ui.common.BaseScreen
import app.ui.common.GradientButton
import app.ui.common.showSnackbarWithLevel

import app.telephony.ConnectivityState

import kotlinx.coroutines.launch

import navigation.rememberNetworkStatus

import app.ui.theme.CheckCircleColor
import app.ui.theme.Dimens
import app.ui.theme.StepDoneTextColor
import app.ui.theme.newMsisdnTextStyle

/**
 * The screen holds no activation state of its own: msisdn is only displayed, and cancelling is
 * left entirely to the caller's callback.
 */
@Composable
fun ActivationLoginScreen(
    msisdn: String,
    onActivationCancel: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered so the same host survives recompositions; it is passed to BaseScreen, so
    // snackbars posted here appear in that host.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Reading the delegated value during composition makes the screen recompose, and the effect
    // below re-key, whenever the network status changes.
    val connectionState by rememberNetworkStatus()

    // Keyed on connectionState, so it runs on first composition and again after every change. A
    // screen opened while already offline still gets the message.
    LaunchedEffect(connectionState) {
        if (connectionState == ConnectivityState.DISCONNECTED) {
            // Launched in the remembered scope rather than inside the effect's own coroutine. When
            // connectionState changes and the effect restarts, only the effect's coroutine is
            // cancelled, so a snackbar already showing is not cut short.
            scope.launch {
                snackbarHostState.showSnackbarWithLevel(
                    context.getString(R.string.General_Error_NoInternetConnection),
                    AlertLevel.ERROR
                )
            }
        }
    }

    BaseScreen(
        snackbarHostState = snackbarHostState,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.topPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(R.string.PendingActivation_PageTitle),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h3
            )

            Spacer(Modifier.height(36.dp))

            // The start padding indents the step list as one block inside the centred outer
            // column, while the rows inside it stay aligned to their start.
            Column(
                modifier = Modifier
                    .padding(start = 24.dp),
            ) {
                // step 1
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Step one uses StepDoneTextColor plus the check icon to read as completed.
                    // Step two below keeps the default colour and has no icon, marking it as the
                    // current step.
                    Text(
                        text = stringResource(R.string.GeneralActivation_Header_Step1),
                        color = StepDoneTextColor,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.h4
                    )
                    Spacer(modifier = Modifier.width(32.dp))
                    CheckCircleIcon()
                }

                Spacer(modifier = Modifier.height(16.dp))

                // step 2
                Text(
                    text = stringResource(R.string.PendingActivation_Header_Step2),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.h4
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            Text(
                text = stringResource(R.string.PendingActivation_Description_Step2),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body1
            )

            Spacer(modifier = Modifier.height(24.dp))

            // The number is shown exactly as passed in, with no formatting applied here.
            Text(
                text = msisdn,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.newMsisdnTextStyle()
            )

            Spacer(modifier = Modifier.height(40.dp))

            GradientButton(
                level = AlertLevel.WARNING,
                text = stringResource(R.string.General_ButtonTitle_Cancel),
                onClick = onActivationCancel,
                modifier = Modifier
                    .width(Dimens.buttonWidth)
            )
        }
    }
}

@Composable
private fun CheckCircleIcon(
    modifier: Modifier = Modifier,
    color: Color = CheckCircleColor
) {
    // A 24dp mark inside a 32dp circle leaves a 4dp margin on every side.
    val circleSize = 32.dp
    val checkSize = 24.dp

    Box(
        modifier = modifier
            .size(circleSize)
            .clip(CircleShape)
            .background(color),
        contentAlignment = Alignment.Center
    ) {
        ThickCheckMark(
            modifier = Modifier.size(checkSize)
        )
    }
}

@Composable
private fun ThickCheckMark(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    strokeWidth: Float = 8f
) {
    // Points are fractions of the canvas size, so the mark scales with its modifier. For a 100px
    // canvas the path runs (20,55) to (45,80) to (80,30). strokeWidth is in pixels, not dp, so the
    // line looks thinner on denser screens.
    Canvas(modifier = modifier) {
        val width = size.width
        val height = size.height

        drawLine(
            color = color,
            start = Offset(width * 0.2f, height * 0.55f),
            end = Offset(width * 0.45f, height * 0.8f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round
        )

        // This line starts exactly where the first one ends, so the two round caps overlap into a
        // single joined vertex.
        drawLine(
            color = color,
            start = Offset(width * 0.45f, height * 0.8f),
            end = Offset(width * 0.8f, height * 0.3f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round
        )
    }
}
