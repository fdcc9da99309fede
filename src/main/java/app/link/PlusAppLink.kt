/*
 * Pulls a deep link out of free text such as an SMS by locating one of three known prefixes,
 * cutting off trailing text and reading its query parameters into nullable properties. The
 * constructor stores the caller's metadata first and then parses. A PlusAppException raised while
 * parsing only sets isMessageInvalid instead of escaping construction. Parameters r, m and o pick
 * the operation through applyOperation. The companion's buildUri produces an acmeauth link that
 * this parser reads as an OTP message.
 */
package app.link

import android.net.Uri
import app.plusapp.intents.Origin
import app.logging.Logger
import com.landario.plusapp.exceptions.PlusAppException
import com.landario.plusapp.exceptions.PlusAppWrongFormatSmsException
import java.net.URLEncoder
import java.util.Locale

/**
 * Parses a deep link, or an SMS message containing one,
 * and holds the values of its query parameters.
 */
class PlusAppLink(messageUrl: String?, origin: Origin? = null, customerName: String? = null, displayText: String? = null, userInactivityTimeout: Long? = null, deliveryTime: Long = 0, enableLocalAuth: Boolean = false) {
  /**
   * [Origin] of this link.
   */
  val origin: Origin?
  val customerName: String?
  val displayText: String?
  val userInactivityTimeout: Long?
  val deliveryTime: Long
  val enableLocalAuth: Boolean
  var consumed: Boolean
  /**
   * Set together with activation by applyOperation, which clears both before setting one, so at
   * most one of the two is true.
   */
  private var otpMessage: Boolean = false
  private var activation: Boolean = false
  /**
   * True when parsing threw a PlusAppException; other parsed values may then be partly filled, so
   * read them only when this is false.
   */
  private var messageInvalid: Boolean = false
  var refId: String? = null
    private set
  var responseUrl: String? = null
    private set
  var message: String? = null
    private set
  var title: String? = null
    private set
  var verificationUri: String? = null
    private set
  var activationOtp: String? = null
    private set

  val isOtpMessage: Boolean
    get() = otpMessage


  init {
    this.consumed = false
    this.otpMessage = false
    this.origin = origin
    this.customerName = customerName
    this.displayText = displayText
    this.userInactivityTimeout = userInactivityTimeout
    this.deliveryTime = deliveryTime
    this.enableLocalAuth = enableLocalAuth

    try {
      parseMessageUrl(messageUrl)
    } catch (e: PlusAppException) {
      messageInvalid = true
    }
  }

  @Throws(PlusAppException::class)
  private fun parseMessageUrl(messageUrl: String?) {
    if (messageUrl == null) {
      throw PlusAppException()
    }
    // Search for a known link prefix
    // to allow for random strings padded in front of the link
    var start = messageUrl.indexOf("acmeauth.example://")
    // Prefixes are tried in this fixed order, so a later one is used only when no earlier one
    // occurs anywhere in the text.
    if (start < 0) {
      start = messageUrl.indexOf("acmeauth://")
    }
    if (start < 0) {
      start = messageUrl.indexOf("https://plus.acmeauth.example/app")
    }
    if (start >= 0) {
      var s = messageUrl.substring(start).trim { it <= ' ' }
      // Strip any trailing strings
      val spaceIndex = s.indexOf(" ")
      if (spaceIndex > 0) {
        s = s.substring(0, spaceIndex)
      }

      val newlineIndex = s.indexOf("\n")
      if (newlineIndex > 0) {
        s = s.substring(0, newlineIndex)
      }

      try {
        val uri = Uri.parse(s)
        // Each of r, m and o calls applyOperation, so whichever is handled last decides the
        // operation; e.g. if r=abc is handled before o=3, the link ends as an OTP message that
        // still keeps refId.
        for (key in uri.queryParameterNames) {
          val value = uri.getQueryParameter(key)
          when (key.lowercase(Locale.ROOT)) {
            "r" -> {
              applyOperation("1")
              refId = value
            }
            "m" -> {
              applyOperation("3")
              message = value
            }
            "o" -> if (value != null) {
              applyOperation(value)
            }
            "t" -> title = value
            "u" -> responseUrl = value
            "p" -> activationOtp = value
            "v" -> verificationUri = value
          }
        }
      } catch (e: Exception) {
        // Also reached by applyOperation's exceptions from inside the loop, which are logged and
        // rethrown as one wrong-format error.
        Logger.error(LOG_ID, "Failed to parse URI: $s", e)
        throw PlusAppWrongFormatSmsException()
      }
      // refId should always be present if this is an activation SMS
      if (activation && refId == null) {
        throw PlusAppWrongFormatSmsException()
      } else if (!activation && !otpMessage) {
        throw PlusAppWrongFormatSmsException() // Make sure sms is correctly formatted
      }
    } else {
      Logger.warning(LOG_ID, "Expected prefix")
      throw PlusAppWrongFormatSmsException()
    }
  }

  /**
   * Maps 1 to activation and 3 to OTP. Conversion runs first, so a non-numeric value leaves
   * earlier flags unchanged, while any other number clears both before throwing.
   */
  private fun applyOperation(opStr: String) {
    try {
      val op = opStr.toInt()
      activation = false
      otpMessage = false
      when (op) {
        1 -> activation = true
        3 -> otpMessage = true
        else -> throw PlusAppWrongFormatSmsException()
      }
    } catch (e: NumberFormatException) {
      throw PlusAppWrongFormatSmsException() // Make sure sms is correctly formatted
    }

  }

  /**
   * Builds JSON-shaped text: present strings are quoted, missing strings and a null
   * userInactivityTimeout print as bare null, and numbers and booleans are unquoted.
   */
  override fun toString(): String {

    val refIdFormatted = if (refId != null) "\"$refId\"" else "null"
    val responseUrlFormatted = if (responseUrl != null) "\"$responseUrl\"" else "null"
    val messageFormatted = if (message != null) "\"$message\"" else "null"
    val titleFormatted = if (title != null) "\"$title\"" else "null"
    val verificationUriFormatted = if (verificationUri != null) "\"$verificationUri\"" else "null"
    val originFormatted = if (origin?.name != null) "\"${origin.name}\"" else "null"
    val activationOtpFormatted = if (activationOtp != null) "\"$activationOtp\"" else "null"
    val customerNameFormatted = if (customerName != null) "\"$customerName\"" else "null"
    val displayTextFormatted = if (displayText != null) "\"$displayText\"" else "null"

    return """
            {
                "isOtpMessage": $otpMessage,
                "isActivationSms": $activation,
                "isMessageInvalid": $messageInvalid,
                "deliveryTime": $deliveryTime,
                "refId": $refIdFormatted,
                "responseUrl": $responseUrlFormatted,
                "message": $messageFormatted,
                "title": $titleFormatted,
                "verificationUri": $verificationUriFormatted,
                "origin": $originFormatted,
                "activationOtp": $activationOtpFormatted,
                "customerName": $customerNameFormatted,
                "displayText": $displayTextFormatted,
                "userInactivityTimeout": $userInactivityTimeout,
                "enableLocalAuth": $enableLocalAuth
            }
        """.trimIndent()
  }


  val isActivation: Boolean
    get() = activation

  val isMessageInvalid: Boolean
    get() = messageInvalid

  val hasResponseUrl: Boolean
    get() = responseUrl != null

  companion object LinkBuilder {
    private val LOG_ID = PlusAppLink::class.java.name

    /**
     * Uri.Builder percent-encodes query values, so spaces or newlines in the message cannot
     * trigger the truncation in parseMessageUrl. The m parameter makes the parsed link an OTP
     * message.
     */
    fun buildUri(message: String, title: String, verificationUri: String): String {
      return Uri.Builder()
          .scheme("acmeauth")
          .authority("")
          .path("/")
          .appendQueryParameter("m", message)
          .appendQueryParameter("t", URLEncoder.encode(title, "UTF-8"))
          .appendQueryParameter("v", verificationUri)
          .build()
          .toString()
    }
  }
}
