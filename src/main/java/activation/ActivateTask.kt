package activation

import android.content.Context
import app.crypto.KeyStore
import app.logging.Logger
import app.network.ActivationClient
import app.prefs.PlusAppPreferences
import app.telephony.PackageUtils
import com.landario.plusapp.R
import com.landario.plusapp.exceptions.PlusAppException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends the activation request to the server and stores the keys and settings from its response.
 */
class ActivateTask(
    private val context: Context,
    private val keyStore: KeyStore,
    private val activationParam: String
) {
    fun start(): Boolean {
        val activationClient = ActivationClient().apply {
            packageInfo = PackageUtils.getPackageInfo(context)
        }
        // A null response counts as a server failure, and start() returns false.
        val response = activationClient.sendActivation(activationParam)
        if (response != null) {
            Logger.info(LOG_ID, "Got OTP key and sessionID from server!")
            try {
                // Keys are saved before any preference is written, so a save failure aborts
                // without changing preferences.
                saveActivationKeys(response.ocrakey, response.smskey, response.sessionid)
                // Store the push auth token if the server sent one.
                response.authToken?.let { authToken ->
                    PlusAppPreferences.authToken = authToken
                    PlusAppPreferences.setPushEnabled(true)
                    PlusAppPreferences.setPushRegistered(true)
                }
                // Always written, so a response without a version resets any earlier value to 2.
                PlusAppPreferences.pushApiVersion = response.pushApiVersion ?: 2

                // Get server msisdn
                response.msisdn?.let { msisdn ->
                    PlusAppPreferences.msisdn = msisdn
                }
                // A server value wins; otherwise an msisdn stored earlier lets activation proceed.
                if (PlusAppPreferences.msisdn == null) {
                    throw Exception("Activation failed, no msisdn from server nor in PlusAppPreferences.")
                }
                // Null only when neither this response nor an earlier activation supplied a token.
                if (PlusAppPreferences.authToken == null) {
                    // No auth token yet: register for push in the background.
                    PlusAppPreferences.setPushEnabled(true)
                    PlusAppPreferences.setPushRegistered(false)
                    // PushRegistrar registers only an activated app, and the caller marks it
                    // activated only after start() returns: mark it here, before the registration.
                    PlusAppPreferences.setActivated()
                    // start() returns true before this finishes, and registration failures never
                    // change that result.
                    CoroutineScope(Dispatchers.IO).launch {
                        PushRegistrar(context).registerForPush()
                    }
                }
                return true // Activation complete!
            } catch (e: Exception) {
                // Keys saved before the failure stay stored; only the return value reports it.
                Logger.error(LOG_ID, "Failed to process activation response.", e)
            } // Fall through to failure.
        } else {
            Logger.warning(LOG_ID, "Activation failure response from server!")
        }
        return false
    }

    /**
     * Saves the keys supplied by the server.
     *
     * @param ocraKey      : the OCRA key supplied from server
     * @param smsKey       : the optional SMS key supplied from server
     * @param sessionId    : the session ID supplied from server
     * @throws PlusAppException : Fails the activation if {@link: KeyStore} can't save keys!
     */
    @Throws(PlusAppException::class)
    private fun saveActivationKeys(ocraKey: String, smsKey: String?, sessionId: String) {
        // Save OCRA key
        if (!keyStore.saveOtpKey(PackageUtils.hexToBytes(ocraKey))) {
            throw PlusAppException(R.string.General_Error_SaveOtpKey)
        }

        // Save sessionID
        if (!keyStore.saveSessionId(PackageUtils.hexToBytes(sessionId))) {
            // A session ID save failure reuses the OTP key error message.
            throw PlusAppException(R.string.General_Error_SaveOtpKey)
        }

        // Save SMS key if present
        if (smsKey != null && !keyStore.saveSmsKey(PackageUtils.hexToBytes(smsKey))) {
            // A null SMS key skips saving without error.
            throw PlusAppException(R.string.General_Error_Message_Error)
        }
    }

    companion object {
        private val LOG_ID = ActivateTask::class.java.name
    }
}
