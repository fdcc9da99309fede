/*
 * Drives the final step of activation. activate checks the reference id and connectivity on the
 * calling thread, then runs performActivation on the IO dispatcher. performActivation builds a
 * KeyStore and runs ActivateTask, then moves to the main dispatcher to either finish activation or
 * show an error. Failures found here show a one-button error dialog whose button reports false
 * through onActivationCompleted.
 */
package app.settings

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.crypto.KeyStore
import activation.ActivateTask
import app.telephony.NetworkConnectivityService
import app.prefs.PlusAppPreferences
import app.ui.common.AlertLevel
import com.landario.plusapp.R
import app.logging.Logger

class ActivationFinishViewModel(
    application: Application,
    networkConnectivityService: NetworkConnectivityService
) : BaseViewModel(application, networkConnectivityService) {

    companion object {
        private val LOG_ID: String = ActivationFinishViewModel::class.java.name
    }

    private fun finishActivation(onActivationCompleted: (Boolean) -> Unit) {
        Logger.info(LOG_ID, "Activation done")
        // setActivated reports failure by returning false, which shows an error dialog and
        // reports false through the callback.
        if (!PlusAppPreferences.setActivated()) {
            Logger.error(LOG_ID, "activationDone - Failed to set status to activated")
            showOneButtonDialog(
                title = getString(R.string.General_Error_Title_Error),
                message = getString(R.string.General_Error_UnableToSaveData),
                alertLevel = AlertLevel.ERROR,
                onSelected = { onActivationCompleted(false) })
        }
        // Runs whether or not saving the activated status succeeded.
        PlusAppPreferences.clearActivationStartTime()
    }

    private suspend fun performActivation(
        refId: String,
        activationUrl: String?,
        onActivationCompleted: (Boolean) -> Unit
    ) {
        val context = getApplication<Application>().applicationContext
        val keyStore = KeyStore(context)

        // activationUrl, when given, is used as the task's input; refId is only the fallback when
        // it is null.
        val activated =
            ActivateTask(context, keyStore, activationUrl ?: refId).start()

        // Dialogs and the completion path run on the main dispatcher, because this function is
        // reached from work launched on IO.
        withContext(Dispatchers.Main) {
            if (activated) {
                finishActivation(onActivationCompleted)
                return@withContext
            }

            Logger.error(LOG_ID, "Activation failed on PAS server")
            showOneButtonDialog(
                title = getString(R.string.General_Error_Title_Error),
                message = getString(R.string.General_Error_ActivationFailed),
                alertLevel = AlertLevel.ERROR,
                onSelected = { onActivationCompleted(false) },
            )
        }
    }

    fun activate(refId: String?, activationUrl: String?, onActivationCompleted: (Boolean) -> Unit) {
        // A null refId fails early, with no network check and no background work.
        if (refId == null) {
            Logger.error(LOG_ID, "RefId is missing in activation sms")
            showOneButtonDialog(
                title = getString(R.string.General_Error_Title_Error),
                message = getString(R.string.General_Error_ActivationFailed),
                alertLevel = AlertLevel.ERROR,
                onSelected = { onActivationCompleted(false) })
            return
        }
        // Checked before launching, so no key store or activation task is started while offline.
        if (!isConnected()) {
            Logger.error(LOG_ID, "No internet connection")
            showOneButtonDialog(
                title = getString(R.string.General_Error_NoInternetConnection),
                message = getString(R.string.General_PopUp_Message_InternetConnectionMissing),
                alertLevel = AlertLevel.ERROR,
                onSelected = { onActivationCompleted(false) })
            return
        }

        // Resolved here on the calling thread and handed to launchOn together with the work.
        val errorMsg = getString(R.string.General_Error_ActivationFailed)
        launchOn(Dispatchers.IO, errorMsg) {
            performActivation(refId, activationUrl, onActivationCompleted)
        }
    }
}
