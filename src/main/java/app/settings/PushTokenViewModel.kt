/*
 * Exposes the application's activation status as a StateFlow. It also extends the base
 * connectivity check with a push token check, which posts a message when no registration id is
 * stored.
 */
package app.settings

import android.app.Application
import android.content.Context
import app.prefs.PlusAppPreferences
import app.telephony.NetworkConnectivityService
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.R
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.SharingStarted
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope

class PushTokenViewModel(
    application: Application,
    networkConnectivityService: NetworkConnectivityService
) : BaseViewModel(application, networkConnectivityService) {

    private val activated = (application as LandarioApplication).activationStatus

    /**
     * Holds false until the LiveData emits, and keeps collecting for five seconds after the last
     * subscriber leaves, so a brief gap in observers does not restart it.
     */
    private val activatedFlow: StateFlow<Boolean> = activated.asFlow().stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = false
    )

    fun getActivated(): StateFlow<Boolean> = activatedFlow

    override fun checkConnectivity(context: Context) {
        super.checkConnectivity(context)
        // Null and empty ids both count as missing; this runs after the base check, so its message
        // is set last.
        if (PlusAppPreferences.getRegistrationId().isNullOrEmpty()) {
            Firebase.crashlytics.log("FCM push token is missing")
            messageStateFlow.value = getString(R.string.General_PushToken_Missing)
        }
    }
}
