/*
 * Registers the device's push token with the push server by answering a server challenge with an
 * OTP computed from the stored key, session id and counter. registerForPush checks the number,
 * activation state and push state first, and verifyOtp then does the exchange and records the
 * outcome in PlusAppPreferences. On success the counter is advanced and push is marked registered.
 * On a rejected OTP, or a push or OTP error, push is turned off.
 */
package activation

import android.content.Context
import android.util.Log
import app.crypto.KeyStore
import app.crypto.OtpCalculator
import app.prefs.PlusAppPreferences
import app.core.ActivationState
import app.logging.Logger
import common.OperationResult
import com.landario.plusapp.R
import com.landario.plusapp.exceptions.InvalidOtpException
import com.landario.plusapp.exceptions.PlusAppException
import com.landario.plusapp.exceptions.PushException
import com.landario.plusapp.preferences.PreferencesException
import push.PushClient
import push.PushManager
import push.PushState

/**
 * [PushRegistrar] is responsible for generating an OTP and verifying it against
 * the Push API. If successful, the application marks it as `push registered`.
 */
internal class PushRegistrar(
    private val context: Context
) {

    @Throws(InvalidOtpException::class)
    private fun generateOtp(
        key: ByteArray?,
        sessionId: ByteArray?,
        challenge: String,
        counter: Long
    ): String {
        // A null key or a null session id each raise InvalidOtpException, which verifyOtp turns
        // into a false result with push disabled.
        return key?.let {
            OtpCalculator.generate(
                key = it,
                counter = counter,
                challengeOtp = challenge,
                sessionId = sessionId ?: throw InvalidOtpException("Session id invalid")
            )
        } ?: throw InvalidOtpException("Key invalid")
    }

    @Throws(InvalidOtpException::class, PushException::class, PreferencesException::class)
    private fun verifyOtp(
        msisdn: String,
        key: ByteArray?,
        sessionId: ByteArray?,
        pushTokenId: String
    ): Boolean {
        return try {
            val pushClient = PushClient()
            val challenge = pushClient.requestChallenge(msisdn)
            // The OTP uses the counter as currently stored, and it is advanced only after the
            // server accepts, so a failed attempt reuses the same value next time; for example,
            // counter 7 produces this OTP and 8 is saved only on success.
            val otp = generateOtp(
                key = key,
                sessionId = sessionId,
                challenge = challenge,
                counter = PlusAppPreferences.getOtpCounter()
            )
            val success = pushClient.registerPushToken(
                msisdn = msisdn,
                otp = otp,
                pushToken = pushTokenId
            )
            if (success) {
                Logger.debug(logTag, "OTP validated")
                PlusAppPreferences.incrementOtpCounter()

                // Marks registration done and records API version 2, which registerForPush checks
                // before every later attempt.
                PlusAppPreferences.setPushRegistered(true)
                // record the push API version in use
                PlusAppPreferences.pushApiVersion = 2
                return success
            }
            else {
                Logger.warn(logTag, "Failed to verify OTP")
                PlusAppPreferences.setPushEnabled(false)
                false
            }
        } catch (e: Exception) {
            // Only PushException and InvalidOtpException become false; any other exception,
            // including one from the preference calls, propagates to the caller.
            when (e) {
                is PushException, is InvalidOtpException -> {
                    PlusAppPreferences.setPushEnabled(false)
                    Logger.error(logTag, e.message, e)
                    false
                }
                else -> throw e
            }
        }
    }

    /**
     * Registers the push token with the push server.
     */
    fun registerForPush(): OperationResult {
        try {
            val keyStore = KeyStore(context)
            val key = keyStore.otpKey
            val sessionId = keyStore.sessionId

            val msisdn = PlusAppPreferences.msisdn
            // With no stored registration id the fixed placeholder token is sent instead, so
            // registration still goes ahead.
            val pushTokenId =
                PlusAppPreferences.getRegistrationId() ?: "VOID_PUSH_TOKEN"

            if (msisdn.isNullOrEmpty()) {
                return OperationResult.Error(R.string.General_Error_MSISDN_Missing)
            }

            // App can only register push.
            if (PlusAppPreferences.getPlusAppStatus() != ActivationState.ACTIVATED)
                return OperationResult.Error(R.string.General_Error_InvalidAppState)

            // A push that is being disabled or is already disabled is not re-registered; this
            // returns the same invalid-state error as a non-activated app.
            val pushState = PushManager.getInstance(context = context).getPushState()
            if (pushState == PushState.ePushDisabling || pushState == PushState.ePushDisabled) {
                Logger.debug(logTag, "registerForPush - pushState: $pushState, skipping push registration")
                return OperationResult.Error(R.string.General_Error_InvalidAppState)
            }

            Log.d(logTag, "push identifier changed, re-registering it")

            // A stored API version of 1 is refused by throwing PushException instead of verifying.
            val verified = if (PlusAppPreferences.pushApiVersion == 1) {
                throw PushException("Push server API version 1 is outdated.")
            } else {
                verifyOtp(
                    msisdn = msisdn,
                    key = key,
                    sessionId = sessionId,
                    pushTokenId = pushTokenId
                )
            }
            return if (verified) OperationResult.Success() else
                OperationResult.Error(R.string.RootPage_PopUp_Message_ConnectionToServerFailed)
        } catch (e: PlusAppException) {
            Logger.error(logTag, "Failed to register push", e)
        }
        // Reached only after a PlusAppException was caught, so every such failure reports the
        // generic connection error.
        return OperationResult.Error(R.string.RootPage_PopUp_Message_ConnectionToServerFailed)
    }

    companion object {

        private val logTag = PushRegistrar::class.java.name
    }
}
