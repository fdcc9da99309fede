package activation2

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

/**
 * Unregisters the broadcast receiver when the effect leaves the composition.
 */
class ConnectivityReceiverDisposable(
    private val context: Context,
    private val receiver: BroadcastReceiver
    ) : DisposableEffectResult {
    /**
     * This must run only after the matching registration, because unregistering a receiver that is
     * not registered throws.
     */
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}
