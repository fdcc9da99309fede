/*
 * Renders the start page: a large title, an optional message from the view model and a version
 * string inside a navigation-drawer screen. StartPageScreen collects the view model's activated,
 * error, message and connectivity flows as Compose state and runs a connectivity check on first
 * composition. It turns errors and a DISCONNECTED connectivity value into snackbars. A broadcast
 * receiver asks the view model to recheck connectivity while the screen is composed, and is
 * unregistered when it leaves. StartPageContent and drawContent only draw the values they are
 * handed.
 */
package activation2

import android.app.Application
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.settings.PushTokenViewModel
import app.settings.PushTokenViewModelFactory
import app.ui.common.AlertLevel
import app.ui.common.BaseScreenWithNavigationDrawer
import app.ui.common.SystemErrorText
import app.ui.common.showSnackbarWithLevel
import androidx.lifecycle.viewmodel.compose.viewModel
import app.telephony.ConnectivityState
import app.telephony.NetworkConnectivityService
import app.ui.theme.Dimens
import com.landario.plusapp.R
import com.landario.plusapp.ui.utils.BroadcastUtils
import kotlinx.coroutines.launch

/**
 * Passes the collected values straight through; hasAnySession is fixed at true whatever the view
 * model holds.
 */
@Composable
private fun StartPageContent(
    versionText: String,
    snackbarHostState: SnackbarHostState,
    messageState: String?,
    activated: Boolean,
) {
    // The offline OTP entry shows only once the device is activated; the sessions entry always shows.
    BaseScreenWithNavigationDrawer(
        hasAnySession = true,
        isActivated = activated,
        snackbarHostState = snackbarHostState,
        content = {
            drawContent(messageState, versionText)
        }
    )
}

@Composable
private fun drawContent(messageState: String?, versionText: String) {
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = Dimens.topPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The three weighted spacers split leftover height 0.1 : 7 : 0.5, so of 7.6 parts the
            // top gets about 1%, the gap above the version about 92% and the bottom about 7%,
            // pinning the version text near the bottom.
            Spacer(Modifier.weight(0.1f))

            Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.StartPage_PageTitle),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium.copy(fontSize = 48.sp)
            )

            Spacer(Modifier.height(32.dp))


            // Only null hides the message; an empty string still composes SystemErrorText.
            messageState?.let {
                SystemErrorText(text = it)
            }

            Spacer(Modifier.weight(7f))

            Text(
                text = versionText,
                color = Color.Black.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 17.sp)
            )

            Spacer(Modifier.weight(0.5f))
        }
    }
}

/**
 * viewModel() reuses an existing instance for the current owner, so the factory and its
 * application-context arguments only take effect when none exists yet.
 */
@Composable
fun StartPageScreen(
    versionText: String,
    viewModel: PushTokenViewModel = viewModel(
        factory = PushTokenViewModelFactory(
            LocalContext.current.applicationContext as Application,
            NetworkConnectivityService(LocalContext.current.applicationContext)
        )
    )
) {

    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val activatedState = viewModel.getActivated().collectAsState()
    val errorState = viewModel.errorState.collectAsState()
    val messageState = viewModel.messageState.collectAsState()
    // connectivityState must be non-null by the time this screen composes, or the !! throws;
    // UNKNOWN is shown until the flow emits.
    val connectivityState =
        viewModel.connectivityState!!.collectAsState(initial = ConnectivityState.UNKNOWN)


    LaunchedEffect(Unit) {
        viewModel.checkConnectivityState(context)
    }


    // The snackbar runs in the remembered scope rather than the effect's own, so resetting the
    // error through clearError does not cancel it. Clearing after dismissal lets an identical
    // error later count as a new key and show again.
    LaunchedEffect(errorState.value) {
        errorState.value?.let { (level, message) ->
            scope.launch {
                snackbarHostState.showSnackbarWithLevel(
                    message,
                    level
                )
                viewModel.clearError()
            }
        }
    }

    LaunchedEffect(connectivityState.value) {
        // UNKNOWN and connected values show nothing; a repeated DISCONNECTED only shows again
        // after the value has changed in between.
        if (connectivityState.value == ConnectivityState.DISCONNECTED) {
            scope.launch {
                snackbarHostState.showSnackbarWithLevel(
                    context.getString(R.string.General_Error_NoInternetConnection),
                    AlertLevel.ERROR
                )
            }
        }
    }

    // Keyed on Unit, so the receiver is registered once per entry into composition, and onDispose
    // unregisters it so it cannot outlive the screen.
    DisposableEffect(Unit) {
        val receiver = BroadcastUtils.registerBroadcastReceiver(
            context,
            BroadcastUtils.getDefaultActions()
        ) { ctx, _ ->
            viewModel.checkConnectivity(ctx)
        }
        onDispose { context.unregisterReceiver(receiver) }
    }

    StartPageContent(
        versionText = versionText,
        snackbarHostState = snackbarHostState,
        messageState = messageState.value,
        activated = activatedState.value,
    )
}
