/*
 * Reports whether push is registered for this user: it returns false when preferences lack an auth
 * token or an MSISDN, throws PushException when the stored push API version is 1, and otherwise
 * asks PushClient with the stored MSISDN and auth token.
 */
package activation

import app.logging.Logger
import app.prefs.PlusAppPreferences
import push.PushClient
import com.landario.plusapp.exceptions.PushException

/**
 * Checks whether this user has a push token registered on the server.
 */
class PushRegistrationChecker {
    val isPushRegistered: Boolean
        get() {
            val msisdn = PlusAppPreferences.msisdn
            val authToken = PlusAppPreferences.authToken
            // Branches are checked in order, so a missing auth token is logged even when the
            // MSISDN is also missing, and version 1 throws only once both values exist.
            when {
                authToken == null -> {
                    Logger.info(LOG_ID, "Auth token is not initialized")
                    return false
                }
                msisdn == null -> {
                    Logger.info(LOG_ID, "MSISDN is not initialized")
                    return false
                }
                PlusAppPreferences.pushApiVersion == 1 -> {
                    throw PushException("Push server API version 1 is outdated.")
                }
                else -> {
                    val pushClient = PushClient()
                    return pushClient.isRegistered(msisdn, authToken, true)
                }
            }
        }

    companion object {
        private val LOG_ID = PushRegistrationChecker::class.java.name
    }
}
