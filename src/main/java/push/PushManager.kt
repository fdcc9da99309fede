package push

import android.content.Context
import app.prefs.PlusAppPreferences

/**
 * Reads the app's push state from the stored push flags: enabled but not yet registered is
 * initializing, registered but no longer enabled is disabling.
 */
class PushManager private constructor(private val context: Context) {

    fun getPushState(): PushState {
        PlusAppPreferences.init(context)
        return when {
            PlusAppPreferences.msisdn.isNullOrEmpty() -> PushState.eMsisdnNotAvailable
            PlusAppPreferences.isPushEnabled() ->
                if (PlusAppPreferences.isPushRegistered()) PushState.ePushEnabled else PushState.ePushInitializing
            else ->
                if (PlusAppPreferences.isPushRegistered()) PushState.ePushDisabling else PushState.ePushDisabled
        }
    }

    companion object {
        fun getInstance(context: Context): PushManager = PushManager(context.applicationContext)
    }
}
