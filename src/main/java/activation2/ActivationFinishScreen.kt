package activation2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.settings.ActivationFinishViewModel
import app.settings.ActivationFinishViewModelFactory
import app.telephony.NetworkConnectivityService
import app.ui.common.BaseScreen
import app.ui.common.GradientButton
import app.ui.common.ManagedAlertDialog
import app.ui.common.TopBarWithLogo
import app.ui.theme.Dimens
import app.ui.theme.PlusAppTheme
import app.ui.theme.TitleAccent
import app.ui.theme.otpCode

import com.landario.plusapp.R

@Composable
private fun LoadingIndicator() {
    // Full width plus center alignment keeps the spinner centered horizontally in the screen body.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = Color.Black.copy(alpha = 0.5f),
            strokeWidth = 4.dp
        )
    }
}

/**
 * ACTIVATION FINISH SCREEN
 *
 * Final screen in the activation flow. Starts the activation when the screen
 * appears and shows either a loading indicator or the success content.
 *
 * Implementation Notes:
 * - Runs activate() once when the screen appears (LaunchedEffect)
 * - Shows loading indicator while the view model reports loading
 * - Shows the view model's dialog state through ManagedAlertDialog
 * - User dismisses success screen: Calls onActivationResult(true)
 *
 * @param activationPin Code shown on the success screen (if provided)
 * @param refId Passed to the activation
 * @param activationUrl Passed to the activation
 * @param onActivationResult Passed to the activation; also called when the user closes the success screen
 * @param viewModel ActivationFinishViewModel instance
 *
 * @see ActivationFinishScreenContent for UI implementation
 * @see ActivationFinishViewModel for activation logic
 */
@Composable
fun ActivationFinishScreen(
    activationPin: String? = null,
    refId: String? = null,
    activationUrl: String? = null,
    onActivationResult: (Boolean) -> Unit = {},
    viewModel: ActivationFinishViewModel = viewModel(
        factory = ActivationFinishViewModelFactory(
            application = androidx.compose.ui.platform.LocalContext.current.applicationContext as android.app.Application,
            networkConnectivityService = NetworkConnectivityService(
                androidx.compose.ui.platform.LocalContext.current.applicationContext
            )
        )
    )
) {
    // Collected as Compose state, so each change of loading recomposes and switches between the
    // indicator and the success content.
    val loading by viewModel.loading.collectAsState()

    // Run activation automatically when screen appears
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition, not on
        // recomposition. Later changes to refId, activationUrl or onActivationResult are not passed
        // on; activate() keeps the values from the first run.
        viewModel.activate(refId, activationUrl, onActivationResult)
    }

    // Show alert dialog if present
    ManagedAlertDialog(viewModel.dialogState)

    // Display activation result (loading or success)
    ActivationFinishScreenContent(
        isLoading = loading,
        otpPreview = activationPin,
        onSuccess = { onActivationResult(true) }
    )
}

/**
 * ACTIVATION FINISH SCREEN CONTENT (Private)
 *
 * Internal content composable that displays either loading state or success result.
 *
 * @param isLoading Whether activation is in progress
 * @param otpPreview Code to display (if available)
 * @param onSuccess Callback when success screen is dismissed
 */
@Composable
private fun ActivationFinishScreenContent(
    isLoading: Boolean = false,
    otpPreview: String?,
    onSuccess: () -> Unit = {}
) {
    BaseScreen(
        topBar = { TopBarWithLogo() }
    ) {
        // Only the loading flag picks the branch, so any state that is not loading renders the
        // success content. Other outcomes surface only through the dialog state.
        if (isLoading) {
            LoadingIndicator()
        } else {
            ActivationSuccessContent(
                otpPreview = otpPreview,
                onSuccess = onSuccess
            )
        }
    }
}

/**
 * Fixes loading to false with a sample code, so the preview shows the full success layout, header
 * included.
 */
@Preview(showSystemUi = true)
@Composable
private fun ActivationFinishScreenContentPreview() {
    PlusAppTheme {
        ActivationFinishScreenContent(
            isLoading = false,
            otpPreview = "123456",
            onSuccess = {}
        )
    }
}

/**
 * ACTIVATION SUCCESS CONTENT
 *
 * Displays the success title, an image, the optional code with its header,
 * and a close button.
 *
 * @param otpPreview Code to display (if provided)
 * @param onSuccess Callback when close button is tapped
 */
@Composable
private fun ActivationSuccessContent(
    otpPreview: String? = null,
    onSuccess: () -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = Dimens.topPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Colored title
        ActivationFinishScreenColorTitle()

        Spacer(modifier = Modifier.height(32.dp))
        // The image is decorative, so it has no content description and is skipped by
        // accessibility services.
        Image(
            painter = painterResource(id = R.drawable.ic_happy_face),
            contentDescription = null,
            modifier = Modifier.size(48.dp)
        )
        Spacer(modifier = Modifier.height(24.dp))

        // Optional OTP preview
        if (otpPreview != null) {
            Text(
                text = stringResource(id = R.string.FinishActivation_Header_Succeeded_Otp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = otpPreview,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.otpCode
            )
            // Keeps a 24dp gap above the button. With no code, the button follows the spacer under
            // the image instead.
            Spacer(modifier = Modifier.height(24.dp))
        }

        // Close button with gradient
        GradientButton(
            modifier = Modifier.width(Dimens.buttonWidth),
            text = stringResource(id = R.string.General_ButtonTitle_Close),
            onClick = { onSuccess() }
        )
    }
}

/**
 * COLORED TITLE
 *
 * Displays the activation success message in two centered parts;
 * the second part uses the accent color.
 */
@Composable
private fun ActivationFinishScreenColorTitle() {
    // Both Text calls are emitted straight into the caller's Column, which stacks them vertically
    // and centers them. Calling this outside a Column would lay the two parts out differently.
    Text(
        text = stringResource(id = R.string.FinishActivation_PageTitle_Succeeded_Activation_Part1),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.headlineLarge
    )
    Text(
        text = stringResource(id = R.string.FinishActivation_PageTitle_Succeeded_Part2),
        color = TitleAccent,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.headlineLarge
    )
}
