package push

/**
 * Push state of the app, as PushManager derives it from the stored settings.
 */
enum class PushState {
    eMsisdnNotAvailable,
    ePushInitializing,
    ePushEnabled,
    ePushDisabling,
    ePushDisabled
}
