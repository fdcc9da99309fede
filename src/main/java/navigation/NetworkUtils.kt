package navigation

import app.telephony.NetworkConnectivityService
import app.telephony.ConnectivityState

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun rememberNetworkStatus(): State<ConnectivityState> {
    val context = LocalContext.current
    // Keyed on context, so the service survives recomposition and is rebuilt only when the context
    // changes.
    val connectivityService =
        remember(context) {
            NetworkConnectivityService(context.applicationContext)
        }
    // Seeded with the current status so the first frame is right before any emission.
    return connectivityService.observeConnectivity().collectAsStateWithLifecycle(
        initialValue = connectivityService.currentConnectivityState(),
    )
}
