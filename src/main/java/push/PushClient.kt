package push

import android.os.Build
import app.logging.Logger
import app.prefs.PlusAppPreferences
import app.telephony.HttpClientFactory
import app.util.JsonMapper
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.landario.plusapp.exceptions.PushException
import com.landario.plusapp.exceptions.TouchAcceptException
import com.landario.plusapp.push.api.DataType
import com.landario.plusapp.push.api.FetchPayloadRequestAttributes
import com.landario.plusapp.push.api.FetchPayloadResponseAttributes
import com.landario.plusapp.push.api.FinalizeRegistrationRequestAttributes
import com.landario.plusapp.push.api.FinalizeRegistrationResponseAttributes
import com.landario.plusapp.push.api.InitializeRegistrationRequestAttributes
import com.landario.plusapp.push.api.InitializeRegistrationResponseAttributes
import com.landario.plusapp.push.api.PushData
import com.landario.plusapp.push.api.PushError
import com.landario.plusapp.push.api.PushRequest
import com.landario.plusapp.push.api.PushResponse
import com.landario.plusapp.push.api.TouchAcceptRequestAttributes
import com.landario.plusapp.push.api.UnregisterRequestAttributes
import model.ResultCode
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Client of the push server: JSON:API documents (com.landario.plusapp.push.api) posted to
 * <pushBaseUri>/api/v2/push, the request's data.type naming the operation.
 */
internal class PushClient {

    private val mapper: ObjectMapper by lazy { JsonMapper.create() }

    /**
     * @return the numeric challenge that the registration OTP answers
     */
    @Throws(PushException::class)
    fun requestChallenge(msisdn: String): String {
        val response = registration<InitializeRegistrationResponseAttributes>(
            DataType.REGISTER_INITIALIZE_REQUEST, InitializeRegistrationRequestAttributes(msisdn)
        )
        return response.data?.attributes?.challenge
            ?: throw PushException("No registration challenge: ${response.error}")
    }

    /**
     * Registers the push token with the OTP; the authToken the server returns is stored.
     */
    @Throws(PushException::class)
    fun registerPushToken(msisdn: String, otp: String, pushToken: String): Boolean {
        val response = registration<FinalizeRegistrationResponseAttributes>(
            DataType.REGISTER_FINALIZE_REQUEST,
            FinalizeRegistrationRequestAttributes(
                msisdn = msisdn, otp = otp, uri = pushToken, deviceType = DEVICE_TYPE,
                osVersion = Build.VERSION.RELEASE ?: "", osLanguage = Locale.getDefault().language,
                appVersion = "", pushAvailable = true
            )
        )
        val authToken = response.data?.attributes?.authToken
        if (authToken == null) {
            Logger.warn(LOG_ID, "Push registration refused: ${response.error}")
            return false
        }
        PlusAppPreferences.authToken = authToken
        return true
    }

    /**
     * One poll: the server answers at once, with the next payload or none.
     */
    fun pollPayload(msisdn: String, authToken: String): PushResponse<FetchPayloadResponseAttributes> =
        send(DataType.FETCH_PAYLOAD_REQUEST, fetchAttributes(msisdn, authToken, null), HTTP_CLIENT)

    /**
     * One fetch: the server holds the request up to [timeoutMs] until a payload is queued.
     */
    fun fetchPayload(msisdn: String, authToken: String, timeoutMs: Int): PushResponse<FetchPayloadResponseAttributes> =
        send(
            DataType.FETCH_PAYLOAD_REQUEST, fetchAttributes(msisdn, authToken, timeoutMs),
            HTTP_CLIENT.newBuilder().readTimeout(timeoutMs + 10000L, TimeUnit.MILLISECONDS).build()
        )

    /**
     * Answers a touch accept request; a reject is sent as clientError.
     */
    @Throws(TouchAcceptException::class, IOException::class)
    fun touchAccept(msisdn: String, authToken: String, clientMessage: String, resultCode: ResultCode) {
        val clientError = if (resultCode == ResultCode.ACCEPT) null else resultCode.name
        val response = send<Any>(
            DataType.ACCEPT_TOUCH_REQUEST,
            TouchAcceptRequestAttributes(msisdn, authToken, clientMessage, clientError), HTTP_CLIENT
        )
        if (response.hasFailed()) {
            throw TouchAcceptException("Touch Accept refused: ${response.error}")
        }
    }

    /**
     * Unregisters this device; with [reset] the server forgets it (its authToken is refused after).
     * @return true if the server confirmed
     */
    @Throws(PushException::class)
    fun isRegistered(msisdn: String, authToken: String, reset: Boolean): Boolean =
        unregister(msisdn, authToken, reset)

    /**
     * Turns push off for this device on the server (an unregister without reset: the device and
     * its authToken stay); turning it on is the OTP registration of PushRegistrar.
     */
    @Throws(PushException::class)
    fun registerPush(msisdn: String, token: String, enabled: Boolean): Boolean {
        val authToken = PlusAppPreferences.authToken
        if (enabled || authToken == null) {
            Logger.warn(LOG_ID, "registerPush($enabled) for token $token: needs push registration")
            return false
        }
        return unregister(msisdn, authToken, false)
    }

    private fun unregister(msisdn: String, authToken: String, reset: Boolean): Boolean {
        val response = registration<Any>(
            DataType.UNREGISTER_REQUEST, UnregisterRequestAttributes(msisdn, authToken, reset)
        )
        if (response.hasFailed()) Logger.warn(LOG_ID, "Unregister refused: ${response.error}")
        return response.data?.type == DataType.UNREGISTER_RESPONSE
    }

    private fun fetchAttributes(msisdn: String, authToken: String, timeoutMs: Int?) =
        FetchPayloadRequestAttributes(
            msisdn = msisdn, authToken = authToken, osVersion = Build.VERSION.RELEASE,
            osLanguage = Locale.getDefault().language, deviceType = DEVICE_TYPE, appVersion = "",
            pushAvailable = PlusAppPreferences.isPushEnabled(), timeoutInMs = timeoutMs
        )

    /**
     * Registration calls report network failures as [PushException].
     */
    private inline fun <reified T> registration(type: DataType, attributes: Any): PushResponse<T> =
        try {
            send(type, attributes, HTTP_CLIENT)
        } catch (e: IOException) {
            throw PushException("Push server not reached: ${e.message}")
        }

    /**
     * Posts one request; an error document (or a body that is none) comes back as errors.
     */
    private inline fun <reified T> send(type: DataType, attributes: Any, client: OkHttpClient): PushResponse<T> {
        val json = mapper.writeValueAsString(PushRequest(PushData(type, attributes)))
        val request = Request.Builder().url(pushUrl()).post(json.toRequestBody(JSON_MEDIA_TYPE)).build()
        Logger.debug(LOG_ID, "Push: $type -> ${pushUrl()}")
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            return try {
                mapper.readValue<PushResponse<T>>(body)
            } catch (e: JsonProcessingException) {
                PushResponse(errors = listOf(PushError("HTTP_${response.code}", body)))
            }
        }
    }

    companion object {
        private val LOG_ID = PushClient::class.java.name
        private const val DEVICE_TYPE = "AND"
        private val JSON_MEDIA_TYPE = "application/json".toMediaType()
        private val HTTP_CLIENT = HttpClientFactory.createClient(30000L)

        private fun pushUrl(): String = "${PlusAppPreferences.pushBaseUri}/api/v2/push"
    }
}
