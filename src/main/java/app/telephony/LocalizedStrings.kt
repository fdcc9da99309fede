package app.telephony

import android.content.Context
import com.landario.plusapp.R

/**
 * Maps known message keys to localized string resources.
 */
object LocalizedStrings {
    /**
     * Only this key is translated; every other message passes through unchanged.
     */
    private val MESSAGE_KEYS : Map<String, Int>  = mapOf(
        "Info_Dm_Failed" to R.string.Info_Dm_Failed
    )

    /**
     * Returns localized text for the given message key.
     * @param fcMessage message key
     * @param context  application's context
     * @return an empty string if either argument is null; if {fcMessage} is
     *     recognized as one of the supported keys then the localized string
     *     from resources; otherwise {fcMessage} itself.
     */
    fun getLocalizedString (fcMessage : String?, context : Context?)  : String {
        if ((null == fcMessage) || (null == context)) {
            return ""
        }
        // Matching is exact and case-sensitive. An unknown key is returned as-is, so the caller
        // may display raw text.
        val resId : Int?  = MESSAGE_KEYS.get(fcMessage)
        if (null != resId) {
            return context.getResources().getString(resId)
        }

        return fcMessage
    }
}
