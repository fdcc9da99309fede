/*
 * Works out whether the client can re-register with the push server, using the stored phone number
 * and registration state, and returns the outcome as an OperationResult. checkPushStatus reads
 * preferences and checks them in order. Only after those checks pass does it call
 * sendPushRegistration, which either throws for API version 1 or delegates to PushClient.
 */
package activation

import com.landario.plusapp.R
import com.landario.plusapp.exceptions.PushException
import common.OperationResult
import app.logging.Logger
import app.prefs.PlusAppPreferences
import push.PushClient

class PushStatusChecker() {

    /**
     * Checks push status
     */
    fun checkPushStatus(): OperationResult {
        var response: OperationResult
        val msisdn = PlusAppPreferences.msisdn
        // A missing registration id is replaced by a fixed placeholder, so the server call always
        // gets a non-null token.
        var pushTokenId = PlusAppPreferences.getRegistrationId()
        if (pushTokenId == null) {
            pushTokenId = "VOID_PUSH_TOKEN"
        }
        // A null or empty number fails first, before the registration flag is read or any network
        // call is made.
        if (msisdn == null || msisdn.isEmpty()) {
            response =
                OperationResult.Error(R.string.General_Error_MSISDN_Missing)
        } else {
            response = if (!PlusAppPreferences.isPushRegistered()) {
                Logger.i(LOG_ID, "Client is not push registered")
                OperationResult.Error(R.string.General_Error_InvalidAppState)
            } else if (sendPushRegistration(msisdn, pushTokenId)) {
                PlusAppPreferences.setPushRegistered(false)
                OperationResult.Success()
            } else {
                PlusAppPreferences.setPushEnabled(true)
                OperationResult.Error(R.string.RootPage_PopUp_Message_ConnectionToServerFailed)
            }
        }
        return response
    }

    /**
     * Sends push registration to push server
     */
    private fun sendPushRegistration(msisdn: String, pushTokenId: String): Boolean {
        return if (PlusAppPreferences.pushApiVersion == 1) {
            // we will not send v2 registration/re-registration to push
            // server that only implements API v1.
            throw PushException("Push server API version 1 is outdated.")
        } else {
            PushClient().registerPush(msisdn, pushTokenId, false)
        }
    }

    companion object {
        private val LOG_ID = PushStatusChecker::class.java.name
    }
}
