package app.telephony

/** Network connection state reported by [NetworkConnectivityService]. */
enum class ConnectivityState {
    UNKNOWN,
    CONNECTED,
    DISCONNECTED
}
