/*
 * Reads connectivity from ConnectivityManager in two ways: a one-off check of the active network,
 * and a cold flow that registers a default-network callback while it is collected. The flow sends
 * the current state first, then CONNECTED or DISCONNECTED from callbacks, with repeats dropped.
 */
package app.telephony

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Reports whether the device has a network connection, now and as it changes.
 */
class NetworkConnectivityService(context: Context) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * A missing active network counts as DISCONNECTED; this method never returns UNKNOWN.
     */
    @Suppress("DEPRECATION")
    fun currentConnectivityState(): ConnectivityState =
        if (connectivityManager.activeNetworkInfo?.isConnected == true) ConnectivityState.CONNECTED
        else ConnectivityState.DISCONNECTED

    /**
     * Emits the current state, then each change of the default network, while collected.
     */
    fun observeConnectivity(): Flow<ConnectivityState> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(ConnectivityState.CONNECTED)
            }

            override fun onLost(network: Network) {
                trySend(ConnectivityState.DISCONNECTED)
            }
        }
        trySend(currentConnectivityState())
        connectivityManager.registerDefaultNetworkCallback(callback)
        // Keeps the flow open until collection is cancelled, then unregisters the callback, so
        // each collector has its own registration.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
