/*
 * Packs input Data for one-time WorkManager requests: payload and link work run
 * HandlePayloadAndLinkWorker, and SMS work runs SmsReceiverWorker. Each request carries the raw or
 * rebuilt link under PlusAppMessageUrl. The payload and link requests also tag an Origin string,
 * which the SMS request omits.
 */
package app.link

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.workDataOf
import app.util.JsonMapper
import com.fasterxml.jackson.databind.ObjectMapper
import com.landario.plusapp.push.api.AssistedLoginParams
import com.landario.plusapp.push.api.FetchPayloadResponseAttributes
import com.landario.plusapp.service.HandlePayloadAndLinkWorker
import com.landario.plusapp.service.SmsReceiverWorker
import java.util.Locale

object WorkRequests {

  /**
   * Created on first use and then shared by every assisted-login build.
   */
  private val mapper by lazy { createMapper() }

  private fun createMapper(): ObjectMapper {
    return JsonMapper.create()
  }

  fun buildAssistedLoginWork(attributes: FetchPayloadResponseAttributes): OneTimeWorkRequest {

    val message = attributes.challenge.serverMessage
    // Localized texts are picked by the device's current language code; a missing customer name or
    // display text becomes an empty string, a missing timeout 0 and a missing enableLocalAuth
    // false.
    val title = attributes.title.get(Locale.getDefault().language)
    val customerName = attributes.customerName?.get(Locale.getDefault().language) ?: ""
    val authType = attributes.challenge.authType
    val displayText = attributes.displayText?.get(Locale.getDefault().language) ?: ""
    val timeoutMs = attributes.userInactivityTimeoutMs ?: 0L
    val enableLocalAuth = attributes.enableLocalAuth ?: false
    // Rebuilt as an m/t/v link with an empty verification URI, so the worker parses it like a
    // delivered OTP link.
    val paUri = PlusAppLink.buildUri(message, title, "")
    val msgBuilder = Data.Builder()
      .putString("PlusAppMessageUrl", paUri)
      .putString("Origin", "eFetchPayload")
      .putString("title", title)
      .putString("challenge.authType", authType.name)
      .putString("displayText", displayText)
      .putString("customerName", customerName)
      .putLong("userInactivityTimeoutMs", timeoutMs)
      .putBoolean("enableLocalAuth", enableLocalAuth)

    val assistedLoginParams = AssistedLoginParams().apply {
      sessionHandle = attributes.sessionHandle ?: ""
      username = attributes.username ?: ""
      clientName = attributes.clientName ?: ""
      supportDM = attributes.supportDM ?: false
      requireAcceptInApp = attributes.requireAcceptInApp ?: false
      attributes.additionalChallenges?.let {
        additionalChallenges = it.toMutableList()
        var displayTextWithResponses = "$displayText\n\nUser responses:"
        this.additionalChallenges.forEach { additionalChallenge ->
          val q = additionalChallenge.question
          val a = additionalChallenge.answer
          displayTextWithResponses += "\n$q:   $a"
        }
        // Replaces the displayText put earlier, since the builder keeps one value per key; e.g.
        // "Approve?" with question City answered Oslo becomes "Approve?\n\nUser responses:\nCity:
        // Oslo".
        msgBuilder.putString("displayText", displayTextWithResponses)
      }
    }
    // Serialized after the apply block, so the copied challenges and defaults are included.
    msgBuilder.putString("assistedLoginParams", mapper.writeValueAsString(assistedLoginParams))

    val msgData = msgBuilder.build()

    return OneTimeWorkRequest.Builder(HandlePayloadAndLinkWorker::class.java)
      .setInputData(msgData)
      .build()
  }

  fun buildLinkWork(message: String): OneTimeWorkRequest {
    val msgData = workDataOf(
      "PlusAppMessageUrl" to message,
      "Origin" to "eLink"
    )

    return OneTimeWorkRequest.Builder(HandlePayloadAndLinkWorker::class.java)
      .setInputData(msgData)
      .build()
  }

  fun buildSmsWork(message: String): OneTimeWorkRequest {

    val msgData = workDataOf(
      "PlusAppMessageUrl" to message
    )

    return OneTimeWorkRequest.Builder(SmsReceiverWorker::class.java)
      .setInputData(msgData)
      .build()
  }

}
