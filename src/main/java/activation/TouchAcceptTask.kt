/*
 * Answers a server challenge by signing it with the stored OTP key and sending it through
 * PushClient, and records an optional assisted login session locally. start() reads credentials
 * from preferences, builds the session and sends the signed answer under a process-wide mutex. It
 * then saves the session as APPROVED or CLOSED on a background coroutine. If the credential checks
 * pass, start() clears ActiveFlag at the end whatever the outcome.
 */
package activation

import android.content.Context
import android.util.Base64
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.exceptions.PlusAppException
import com.landario.plusapp.exceptions.TouchAcceptException
import com.landario.plusapp.push.api.AssistedLoginParams
import app.logging.Logger
import app.crypto.KeyStore
import app.crypto.OtpCalculator
import app.events.ActiveFlag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import model.ResultCode
import app.prefs.PlusAppPreferences
import push.PushClient
import com.landario.plusapp.data.AssistedLoginSession

class TouchAcceptTask(
    private val context: Context,
    private val serverMessage: String,
    private val resultCode: ResultCode,
    private val assistedLoginParams: AssistedLoginParams = AssistedLoginParams()
) {

    /**
     * Creates a new assisted login session.
     */
    private fun buildSession(assistedLoginParams: AssistedLoginParams): AssistedLoginSession? {
        // An empty session handle means there is no assisted login, so no session is built or
        // stored.
        if (assistedLoginParams.sessionHandle.isEmpty()) {
            return null
        }
        val session = AssistedLoginSession()
        session.sessionHandle = assistedLoginParams.sessionHandle
        session.username       = assistedLoginParams.username
        session.clientName     = assistedLoginParams.clientName
        session.supportDm      = assistedLoginParams.supportDM
        // Stored in whole seconds, not milliseconds.
        session.createdAt      = System.currentTimeMillis() / 1000
        session.status         = "APPROVED"
        session.additionalChallenges = ""

        for (entry in assistedLoginParams.additionalChallenges) {
            // Each challenge appends question:answer plus a comma, so two entries give
            // q1:a1,q2:a2, including the final comma.
            session.additionalChallenges += entry.question + ":" + entry.answer + ","
        }
        Logger.i(LOG_ID, "MAS: New assisted login session created: " + session.sessionHandle)

        return session
    }

    /**
     * Calculate the response to the specified challenge.
     * The challenge is signed with the OTP key stored in the OTP generator.
     */
    @Throws(PlusAppException::class)
    private fun signChallenge(ctx: Context, challenge: String): String {
        val otpKey = KeyStore(ctx).otpKey
        // The challenge arrives Base64 encoded; invalid input makes decode throw, and start()
        // treats that as a failed accept.
        val challengeBytes = Base64.decode(challenge, Base64.DEFAULT)
        // A null HMAC result becomes a PlusAppException, so an empty response is never sent.
        val challengeResponseBytes = OtpCalculator.hmacSha256(otpKey, challengeBytes) ?: throw PlusAppException()

        // NO_WRAP keeps the encoded signature free of line breaks.
        return Base64.encodeToString(challengeResponseBytes, Base64.NO_WRAP)
    }

    /**
     * Sends a touch accept to the push server.
     */
    @Throws(PlusAppException::class, TouchAcceptException::class)
    private fun sendTouchAccept(msisdn: String, authToken: String, serverMessage: String, resultCode: ResultCode): Unit {
        // The mutex is shared by all instances, and tryLock does not wait. A concurrent call sends
        // nothing and throws, so start() takes its failure path.
        if (mutex.tryLock()) {
            try {
                Logger.e(LOG_ID, "Starting Touch Accept")
                PushClient().touchAccept(
                    msisdn,
                    authToken,
                    signChallenge(context, serverMessage),
                    resultCode
                )
            } finally {
                mutex.unlock()
            }
        } else {
            Logger.e(LOG_ID, "Touch Accept already in progress")
            throw TouchAcceptException("Touch Accept already in progress")
        }
    }

    fun start(): Unit {
        // Preferences are initialised here before any value is read from them.
        PlusAppPreferences.init(context)
        val authToken = PlusAppPreferences.authToken
        // Both early returns skip the ActiveFlag.deactivate() call at the end.
        if (authToken == null) {
            Logger.i(LOG_ID, "Not registered for v2 push.")
            return
        }
        val msisdn = PlusAppPreferences.msisdn
        if (msisdn == null) {
            Logger.i(LOG_ID, "MSISDN missing")
            return
        }
        // The session is built before sending so that both the success path and the failure path
        // can store it.
        val session = buildSession(assistedLoginParams)
        try {
            sendTouchAccept(msisdn, authToken, serverMessage, resultCode)
            if (session != null) {
                // This cast requires the application context to be a LandarioApplication.
                val database = (context.applicationContext as LandarioApplication).database
                val sessionDao = database.sessionDao()
                // The insert runs on a fire-and-forget IO coroutine, so start() returns before it
                // finishes; FetchEventsTask starts only after the insert.
                CoroutineScope(Dispatchers.IO).launch {
                    sessionDao.insertSession(session)
                    Logger.i(
                        LOG_ID,
                        "New assisted login session saved on Touch Accept: " + session.sessionHandle
                    )
                    FetchEventsTask(sessionDao, assistedLoginParams.sessionHandle).start()
                }
            }
        } catch (e: Exception) {
            // Any exception ends up here, including the TouchAcceptException for a busy mutex and
            // a bad challenge encoding.
            Logger.e(LOG_ID, "Touch Accept failed", e)
            if (session != null) {
                val database = (context.applicationContext as LandarioApplication).database
                val sessionDao = database.sessionDao()
                CoroutineScope(Dispatchers.IO).launch {
                    // The failed session is kept as CLOSED with a reason rather than being
                    // dropped.
                    session.status = "CLOSED"
                    session.info = "Touch Accept failed."
                    sessionDao.insertSession(session)
                }
            }
        }
        Logger.i(LOG_ID, "Touch Accept finished, resume fetching payload")
        ActiveFlag.deactivate()
    }

    companion object {
        private val LOG_ID = TouchAcceptTask::class.java.name
        private val mutex = Mutex()
    }
}
