/*
 * Backs the settings screen by exposing push-notification, activation and session-history state as
 * flows and by driving the dialogs for clearing sessions and deactivating. A push toggle disables
 * the switch and runs registration or a status check off the main thread. It then sets preferences
 * and flow values from the result and re-enables the switch in every branch. Deactivation starts
 * at the confirm dialog. On success, or after the failure dialog's OK, resetLocalData wipes
 * preferences and keys and re-reads the activation state before the caller's navigation callback
 * runs.
 */
package app.settings

import android.app.Application
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.core.ActivationState
import app.telephony.NetworkConnectivityService
import app.logging.Logger
import common.OperationResult
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.R
import activation.PushRegistrar
import activation.PushRegistrationChecker
import activation.PushStatusChecker
import app.crypto.KeyStore
import app.prefs.PlusAppPreferences
import app.ui.common.AlertLevel
import com.landario.plusapp.data.SessionDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import push.PushState
import push.PushManager

class SettingsViewModel(
    application: Application,
    networkConnectivityService: NetworkConnectivityService
) : BaseViewModel(application, networkConnectivityService) {
    /**
     * The Application passed in must be the app's own application class, or this cast throws
     * ClassCastException.
     */
    private val database = (getApplication<Application>() as LandarioApplication).database
    private val sessionDao: SessionDao = database.sessionDao()

    private val pushOnState = MutableStateFlow(value = false)
    /**
     * The getter hands out the same instance as pushOnState, so writes through either change one
     * value.
     */
    val pushOn: MutableStateFlow<Boolean> get() = pushOnState

    private val pushToggleEnabledState = MutableStateFlow(value = true)
    val pushToggleEnabled: MutableStateFlow<Boolean> get() = pushToggleEnabledState

    /**
     * Read once at construction, then changed only when updateActivatedState re-reads the stored
     * status.
     */
    private val activatedState = MutableStateFlow(
        value = ActivationState.ACTIVATED == PlusAppPreferences.getPlusAppStatus()
    )
    val activated: MutableStateFlow<Boolean> get() = activatedState

    /**
     * The DAO's LiveData becomes a StateFlow that reads false until its first emission. It keeps
     * the upstream alive for 5000 ms after the last collector leaves, so a quick screen recreation
     * does not restart it.
     */
    private val hasSessionsFlow =
        sessionDao.observeHasSessions()
            .asFlow()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = false
            )

    fun clearSessionHistory() {
        // Which sessions are removed is decided by deleteNonOngoingSessions; a failure is handled
        // by launchIO with this message.
        launchIO("Failed to clear session history") {
            getSessionDao().deleteNonOngoingSessions()
        }
    }

    /**
     * A false result from clearAll is only logged. The final updateActivatedState makes activated
     * match the status left after clearing. This runs on IO when called from deactivateApp, and on
     * the caller's thread when called from resetAndFinish.
     */
    private fun resetLocalData() {
        PlusAppPreferences.clearPushState()

        val keyStore = KeyStore(getApplication<Application>().applicationContext)
        keyStore.deleteOtpKey()
        keyStore.deleteSmsKey()
        keyStore.wipe()

        if (!PlusAppPreferences.clearAll()) {
            Logger.error(tag, "Failed to reset locally.")
        }

        updateActivatedState()
    }

    /**
     * With no connection, this shows the no-internet dialog and calls neither callback. A null
     * token calls onFailed at once on the calling thread. Otherwise the check runs on IO and both
     * callbacks are switched to Main.
     */
    fun deactivateApp(onFinish: () -> Unit, onFailed: () -> Unit) {
        if (!isConnected()) {
            showNoInternetDialog()
            return
        }

        val authToken = PlusAppPreferences.authToken
        if (authToken == null) {
            onFailed()
            return
        }

        launchOn(dispatcher = Dispatchers.IO) {
            val isPushRegistered = PushRegistrationChecker().isPushRegistered

            // Only a registered push state leads to the reset and success toast. Otherwise
            // onFailed runs, which showDeactivateDialog turns into the failure dialog.
            if (isPushRegistered) {
                resetLocalData()

                withContext(Dispatchers.Main) {
                    showToast(
                        message = getString(
                            R.string.Settings_General_PopUpMessage_DeactivationSuccess
                        )
                    )
                    onFinish()
                }
            } else {
                withContext(Dispatchers.Main) {
                    onFailed()
                }
            }
        }
    }

    fun getHasSessionsFlow() = hasSessionsFlow

    fun getSessionDao() = sessionDao

    fun refreshPushState() {
        val context = getApplication<Application>().applicationContext
        val pushStatusProvider = PushManager.getInstance(context)

        // An initializing or missing-MSISDN status forces the switch off and disables it without
        // reading the stored preference. Any other status re-enables the toggle and shows the
        // stored value.
        val pushState = pushStatusProvider.getPushState()
        val isPushInitializing = pushState == PushState.ePushInitializing
        val isMsisdnNotAvailable = (pushState == PushState.eMsisdnNotAvailable)
        val shouldResetToggle = isMsisdnNotAvailable || isPushInitializing

        if (shouldResetToggle) {
            pushOn.value = false
            pushToggleEnabledState.value = false
        } else {
            pushToggleEnabledState.value = true

            pushOn.value = PlusAppPreferences.isPushEnabled()
        }
    }

    fun resetAndFinish(onFinish: () -> Unit) {
        // The reset finishes synchronously, so onFinish already sees cleared preferences and the
        // updated activated flow.
        resetLocalData()
        onFinish()
    }

    fun updateActivatedState() {
        activatedState.value =
            ActivationState.ACTIVATED == PlusAppPreferences.getPlusAppStatus()
    }

    fun showCleanSessionDialog() {
        val header = getString(R.string.Settings_General_Header_CleanSession)
        val subHeader = getString(R.string.Settings_General_HelpText_CleanSession)
        val alertLevel = AlertLevel.WARNING
        val positiveButtonTitle = getString(R.string.General_ButtonTitle_Ok)
        // Closes the dialog first, then starts the background delete.
        val onPositiveButtonClick = {
            clearDialog()
            clearSessionHistory()
        }

        showDialog(
            header, subHeader, alertLevel,
            positiveButtonText = positiveButtonTitle,
            onPositiveButtonClick = onPositiveButtonClick
        )
    }

    fun showDeactivateDialog(onNavigateBack: () -> Unit) {
        val header = getString(R.string.Settings_General_AlertHeader_Deactivate)
        val subHeader = getString(R.string.Settings_General_AlertMessage_Deactivate)
        val alertLevel = AlertLevel.WARNING
        val positiveButtonTitle =
            getString(R.string.Settings_General_ButtonTitle_DeactivateApp)

        // Both outcomes end in onNavigateBack: directly on success, or once the failure dialog is
        // confirmed.
        val onPositiveButtonClick = {
            clearDialog()
            deactivateApp(
                onFinish = {
                    onNavigateBack()
                },
                onFailed = {
                    showDeactivationFailedDialog { onNavigateBack() }
                }
            )
        }

        showDialog(
            header, subHeader, alertLevel,
            positiveButtonText = positiveButtonTitle,
            onPositiveButtonClick = onPositiveButtonClick
        )
    }

    fun showDeactivationFailedDialog(onNavigateBack: () -> Unit) {
        val header = getString(R.string.Settings_General_AlertHeader_DeactivationFailed)
        val subHeader =
            getString(R.string.Settings_General_AlertMessage_DeactivationFailed)
        val alertLevel = AlertLevel.WARNING
        val positiveButtonTitle = getString(R.string.General_ButtonTitle_Ok)
        // A failed deactivation still wipes local data before navigating back.
        val onPositiveButtonClick = {
            clearDialog()
            resetAndFinish(onNavigateBack)
        }

        showDialog(
            header, subHeader, alertLevel,
            positiveButtonText = positiveButtonTitle,
            onPositiveButtonClick = onPositiveButtonClick
        )
    }

    fun togglePush(isChecked: Boolean) {
        if (!isConnected()) {
            showNoInternetDialog()
            return
        }

        // Disabling blocks further taps until registerForPush or unregisterForPush re-enables the
        // switch. pushOn itself changes only after the result arrives.
        pushToggleEnabledState.value = false

        // Stored before the outcome is known; the result handler overwrites it. For example,
        // turning push on and getting an Error ends with enabled=false.
        PlusAppPreferences.setPushEnabled(isChecked)
        launchOn(errorMessage = "Failed to toggle push notifications") {
            if (isChecked) {
                registerForPush()
            } else {
                unregisterForPush()
            }
        }

    }

    /**
     * Success stores enabled and registered as true and turns the switch on. Error stores both as
     * false, turns the switch off and reports the text of result.errorRes.
     */
    private suspend fun registerForPush() {
        val context = getApplication<Application>().applicationContext
        val result = withContext(Dispatchers.IO) {
            PushRegistrar(context).registerForPush()
        }
        when (result) {
            is OperationResult.Success -> {
                PlusAppPreferences.setPushEnabled(true)
                PlusAppPreferences.setPushRegistered(true)
                pushOnState.value = true
                pushToggleEnabledState.value = true
            }

            is OperationResult.Error -> {
                PlusAppPreferences.setPushEnabled(false)
                PlusAppPreferences.setPushRegistered(false)
                pushOnState.value = false
                pushToggleEnabledState.value = true
                setError(AlertLevel.ERROR, getString(result.errorRes))
            }
        }
    }

    /**
     * Success stores both flags as false. Error restores both to true, keeps the switch on and
     * reports the error text.
     */
    private suspend fun unregisterForPush() {
        val result = withContext(Dispatchers.IO) {
            PushStatusChecker().checkPushStatus()
        }
        when (result) {
            is OperationResult.Success -> {
                PlusAppPreferences.setPushEnabled(false)
                PlusAppPreferences.setPushRegistered(false)
                pushOnState.value = false
                pushToggleEnabledState.value = true
            }
            is OperationResult.Error -> {
                PlusAppPreferences.setPushEnabled(true)
                PlusAppPreferences.setPushRegistered(true)
                pushOnState.value = true
                pushToggleEnabledState.value = true
                setError(AlertLevel.ERROR, getString(result.errorRes))
            }
        }
    }
}
