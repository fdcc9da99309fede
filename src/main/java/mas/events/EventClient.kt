/*
 * Posts JSON to the MAS client endpoints over one shared HTTP client. fetchEvents sends session
 * handles and parses the reply into a FetchEventsResponse, throwing FetchEventsException on a
 * failed status or unparsable body. sendEvent posts one Event and reports the outcome as a
 * Boolean, swallowing failures. Both serialise with the lazy mapper, take the URL from
 * MasEndpoints and build the call with buildRequest.
 */
package mas.events

import app.telephony.HttpClientFactory
import app.util.JsonMapper
import app.logging.Logger
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.landario.plusapp.exceptions.FetchEventsException
import com.landario.plusapp.mas.api.Event
import com.landario.plusapp.mas.api.FetchEventsRequest
import com.landario.plusapp.mas.api.FetchEventsResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class EventClient {

    /**
     * Created on first use and shared by serialisation and parsing in both methods.
     */
    private val mapper: ObjectMapper by lazy {
        JsonMapper.create()
    }

    /**
     * Every request from this class is a POST with an explicit JSON Content-Type header.
     */
    private fun buildRequest(
        url: String,
        requestBody: RequestBody,
    ): Request = Request.Builder()
        .url(url)
        .header("Content-Type", "application/json")
        .post(requestBody)
        .build()

    @Throws(FetchEventsException::class)
    fun fetchEvents(sessionHandles: Array<String>): FetchEventsResponse {
        // Serialisation runs before the try, so a failure here propagates without any of the
        // logging below.
        val requestBody = mapper.writeValueAsString(FetchEventsRequest(sessionHandles)).toRequestBody(
            JSON_MEDIA_TYPE,
        )
        val url = MasEndpoints.fetchEventsUrl()
        val request = buildRequest(url, requestBody)
        try {
            Logger.info(
                LOG_ID,
                "fetchEvent: url [" +
                        url + "], request for session ids: [" +
                        sessionHandles.joinToString(", ") + "]",
            )
            // use closes the response on every exit path, including the returns and throws inside
            // the block.
            HTTP_CLIENT.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Logger.warn(
                        LOG_ID,
                        "Failed to fetch events from MAS, statusCode: " +
                                response.code + ", error: " +
                                response.body?.string(),
                    )
                    throw FetchEventsException("Failed to fetch events from MAS")
                }
                // Reached only for a successful status; the body is read once into a string so it
                // can be both logged and parsed.
                val body = response.body!!.string()
                Logger.debug(LOG_ID, "MAS: Event <- [$body]")
                return mapper.readValue(body, FetchEventsResponse::class.java)
            }
        } catch (e: JsonProcessingException) {
            // A JsonProcessingException from readValue is logged with its cause and turned into
            // FetchEventsException.
            Logger.error(LOG_ID, "Failed to parse response from MAS", e)
            throw FetchEventsException("Failed to parse response from MAS")
        } catch (e: Exception) {
            // Other failures, such as I/O errors from execute, are logged with the URL and
            // handles, then rethrown unchanged.
            Logger.warn(
                LOG_ID,
                "Failed to receive events from MAS url [" +
                        url + "], request for session ids: [" +
                        sessionHandles.joinToString(", ") + "], error: [" +
                        e.message + "]",
            )
            throw e
        }
    }

    /**
     * @return true if the event was sent successfully
     */
    fun sendEvent(event: Event): Boolean {
        // As in fetchEvents, serialisation sits outside the try, so its errors reach the caller.
        val requestBody = mapper.writeValueAsString(event).toRequestBody(JSON_MEDIA_TYPE)
        val url = MasEndpoints.sendEventUrl()
        val request = buildRequest(url, requestBody)
        try {
            Logger.debug(LOG_ID, "MAS: sendEvent -> [$requestBody]")
            HTTP_CLIENT.newCall(request).execute().use { response ->
                if (response.isSuccessful) return true
                // A failed status is reported as false rather than thrown.
                Logger.warn(
                    LOG_ID,
                    "Failed to send event to MAS, status: " +
                            response.code + ", error: " +
                            response.body?.string(),
                )
                return false
            }
        } catch (e: Exception) {
            // Failures during the call are logged and swallowed, so control falls through to
            // false.
            Logger.error(LOG_ID, "Failed to send event to MAS", e)
        }

        return false
    }

    companion object {
        private val LOG_ID = EventClient::class.java.name
        private val JSON_MEDIA_TYPE = "application/json".toMediaType()
        /**
         * Created once in the companion and shared by every EventClient instance.
         */
        private val HTTP_CLIENT = HttpClientFactory.createClient(30000L)
    }
}
