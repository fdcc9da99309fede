/*
 * Reads and writes named extras on an Intent through one object, with a setter and a getter per
 * key. Each setter wraps its value in a fresh one-key Bundle and merges it into the Intent, so
 * other extras survive and only that key is overwritten. Getters return null when the key is
 * absent. The string and long getters also log when the Intent carries no extras at all.
 * AssistedLoginParams travels as raw Parcel bytes: marshal flattens it when it is stored, and
 * unmarshal rebuilds it through its CREATOR when it is read.
 */
package app.plusapp.intents

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.logging.Logger
import com.landario.plusapp.push.api.AssistedLoginParams

object PlusAppIntentExtras {

    private val tag = PlusAppIntentExtras::class.java.name

    fun setRefId(intent: Intent, value: String?) =
        intent.putString("refid", value)

    fun setActivationUrl(intent: Intent, value: String?) =
        intent.putString("activationurl", value)

    fun setAssistedLoginParams(intent: Intent, assistedLoginParams: AssistedLoginParams) {

        // It is stored as a byte array rather than as a Parcelable extra, so
        // getAssistedLoginParams must rebuild it with AssistedLoginParams.CREATOR, and both sides
        // depend on the same parcel layout.
        intent.putExtra("assistedLoginParams", marshal(assistedLoginParams));
    }

    fun setCustomerName(intent: Intent, customerName: String) =
        intent.putString("customerName", customerName)

    fun setSmsDeliveryTime(intent: Intent, deliveryTime: Long) {
        // In the non-positive case, a previously stored SMSDeliveryTime is removed.
        when {
            deliveryTime > 0 -> {
                intent.putLong("SMSDeliveryTime", deliveryTime)
            }
            else -> {
                // A non-positive delivery time clears the stored one
                removeExtra(intent, "SMSDeliveryTime")
            }
        }
    }

    fun setDisplayText(intent: Intent, displayText: String) =
        intent.putString("displayText", displayText)

    fun setLocalAuthEnabled(intent: Intent, enableLocalAuth: Boolean) =
        intent.putBoolean("enableLocalAuth", enableLocalAuth)

    fun setErrorMessage(intent: Intent, value: String) =
        intent.putString("errorMessage", value)

    fun setErrorTitle(intent: Intent, value: String) =
        intent.putString("errorTitle", value)

    fun setPlainTextOtp(intent: Intent, value: String) {
        intent.putString("PlainTextOtp", value)
    }

    fun setPlusAppMessageUrl(intent: Intent, value: String) {
        intent.putString("PlusAppMessageUrl", value)
    }

    fun setSmsTitle(intent: Intent, value: String?) =
        intent.putString("smsTitle", value)

    fun setUserInactivityTimeout(intent: Intent, userInactivityTimeout: Long) =
        intent.putLong("userInactivityTimeoutMs", userInactivityTimeout)

    fun <T : Parcelable> unmarshal(bytes: ByteArray, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the read position at the end of the data, so it is rewound here;
        // without this, createFromParcel would start reading past the bytes just loaded.
        parcel.setDataPosition(0)
        val item = creator.createFromParcel(parcel)
        parcel.recycle()
        return item
    }

    fun clearExtras(intent: Intent) {
        // Swaps in an empty Bundle, which drops every extra on the Intent, including keys this
        // object never set.
        intent.replaceExtras(Bundle())
    }

    fun clearPlusAppMessageUrl(intent: Intent) {
        removeExtra(intent, "PlusAppMessageUrl")
    }

    fun getRefId(intent: Intent): String? = intent.getString("refid")

    fun getActivationUrl(intent: Intent): String? = intent.getString("activationurl")

    fun getAssistedLoginParams(intent: Intent): AssistedLoginParams? =
        intent.getByteArrayExtra("assistedLoginParams")?.let { bytes ->
            unmarshal(bytes, AssistedLoginParams.CREATOR)
        }

    /**
     * This returns null when the key is absent. Because setSmsDeliveryTime removes non-positive
     * times, a value stored through it is always greater than zero.
     */
    fun getSmsDeliveryTime(intent: Intent): Long? = intent.getLong("SMSDeliveryTime")

    fun getDisplayText(intent: Intent): String? = intent.getString("displayText")

    /**
     * Only enable local authentication if explicitly requested.
     */
    fun isLocalAuthEnabled(intent: Intent): Boolean =
        intent.getBoolean("enableLocalAuth") ?: false

    fun getErrorMessage(intent: Intent): String? = intent.getString("errorMessage")

    fun getErrorTitle(intent: Intent): String? = intent.getString("errorTitle")

    fun getPlainTextOtp(intent: Intent): String? = intent.getString("PlainTextOtp")

    fun getPlusAppMessageUrl(intent: Intent): String? = intent.getString("PlusAppMessageUrl")

    fun getSmsTitle(intent: Intent): String? = intent.getString("smsTitle")

    fun getUserInactivityTimeout(intent: Intent): Long? =
        intent.getLong("userInactivityTimeoutMs")

    fun marshal(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        // marshall returns the parcel's raw contents as a byte array, which stays valid after the
        // parcel is recycled on the next line.
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    private fun removeExtra(intent: Intent, key: String) {
        // Any exception from removeExtra is caught and only logged, so a failed clear never
        // propagates to callers such as setSmsDeliveryTime.
        try {
            intent.removeExtra(key)
        } catch (ex: Exception) {
            Logger.log(tag, "Failed to clear " + key)
        }
    }

    private fun removePlusAppMessageUrl(intent: Intent) = removeExtra(intent, "PlusAppMessageUrl")

    /**
     * Unlike getLong and getString, a missing extras Bundle yields null here without logging, and
     * isLocalAuthEnabled turns that null into false.
     */
    private fun Intent.getBoolean(key: String): Boolean? = when {
        extras?.containsKey(key) == true -> extras?.getBoolean(key)
        else -> null
    }

    private fun Intent.getLong(key: String): Long? = when {
        // containsKey is checked first because Bundle.getLong returns 0 for a missing key, and a
        // stored 0 could not be told apart from an absent key. Only a null extras Bundle is
        // logged; an absent key returns null silently.
        extras?.containsKey(key) == true -> extras?.getLong(key)
        extras != null -> null
        else -> {
            Logger.log(tag, "Failed to read from " + key)
            null
        }
    }

    private fun Intent.getString(key: String): String? = when {
        // The cast relies on the value having been stored as a String, which is what putString
        // does for these keys.
        extras?.containsKey(key) == true -> extras?.getCharSequence(key) as String?
        extras != null -> null
        else -> {
            Logger.log(tag, "Failed to read from " + key)
            null
        }
    }

    /**
     * Building a single-key Bundle and merging it with putExtras keeps existing extras and
     * replaces only this key; putLong and putString follow the same pattern.
     */
    private fun Intent.putBoolean(key: String, valueBoolean: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean(key, valueBoolean)
        putExtras(bundle)
    }

    private fun Intent.putLong(key: String, valueLong: Long) {
        val bundle = Bundle()
        bundle.putLong(key, valueLong)
        putExtras(bundle)
    }

    private fun Intent.putString(key: String, valueString: String?) {
        val bundle = Bundle()
        // A null valueString is still stored under the key. getString then finds the key through
        // containsKey and returns null, the same result as an absent key, but without any logging.
        bundle.putCharSequence(key, valueString)
        putExtras(bundle)
    }
}
