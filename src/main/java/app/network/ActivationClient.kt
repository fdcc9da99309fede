package app.network

import android.content.pm.PackageInfo
import app.logging.Logger
import app.prefs.PlusAppPreferences
import app.telephony.HttpClientFactory
import app.util.JsonMapper
import com.fasterxml.jackson.databind.ObjectMapper
import com.landario.plusapp.pas.dto.ActivateResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder

/**
 * Client of the activation server (PAS), JSON over HTTP:
 * - start: POST <pasBaseUri>/api/v1/activations {"msisdn", "language", "appVersion"}; the server then
 *   sends the activation link by SMS.
 * - finish: POST <pasBaseUri>/api/v1/activations/<refId>/finish {"appVersion"} (or POST to the finish
 *   URL that the activation link carries) -> [ActivateResponse].
 */
class ActivationClient {

    var packageInfo: PackageInfo? = null

    private val mapper: ObjectMapper by lazy { JsonMapper.create() }

    fun startActivation(msisdn: String, language: String): Boolean =
        post(startUrl(), mapOf("msisdn" to msisdn, "language" to language, "appVersion" to packageInfo?.versionName)) != null

    /**
     * @param refIdOrUrl the refId of the activation link, or the finish URL it carries
     * @return the keys and settings of the activated app, or null if the server refused
     */
    fun sendActivation(refIdOrUrl: String): ActivateResponse? {
        val url = if (refIdOrUrl.startsWith("http")) refIdOrUrl else finishUrl(refIdOrUrl)
        return post(url, mapOf("appVersion" to packageInfo?.versionName))?.let {
            mapper.readValue(it, ActivateResponse::class.java)
        }
    }

    /**
     * @return the response body, or null on a failed status or I/O error (logged)
     */
    private fun post(url: String, body: Map<String, String?>): String? {
        val request = Request.Builder()
            .url(url)
            .post(mapper.writeValueAsString(body).toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return try {
            HTTP_CLIENT.newCall(request).execute().use { response ->
                val text = response.body?.string()
                if (response.isSuccessful) text else {
                    Logger.warn(LOG_ID, "PAS refused [$url], status: ${response.code}, error: $text")
                    null
                }
            }
        } catch (e: Exception) {
            Logger.error(LOG_ID, "PAS request failed [$url]", e)
            null
        }
    }

    companion object {
        private val LOG_ID = ActivationClient::class.java.name
        private val JSON_MEDIA_TYPE = "application/json".toMediaType()
        private val HTTP_CLIENT = HttpClientFactory.createClient(30000L)

        private fun startUrl(): String = "${PlusAppPreferences.pasBaseUri}/api/v1/activations"

        private fun finishUrl(refId: String): String =
            "${startUrl()}/${URLEncoder.encode(refId, "UTF-8")}/finish"
    }
}
