/*
 * Parses the PUSH_OTP JSON into raw cipher bytes and an optional counter. Any failure, from bad
 * JSON to bad Base64, is turned into one PlusAppException carrying the invalid-message string.
 */
package payload

import android.util.Base64
import app.util.JsonMapper
import com.landario.plusapp.R
import com.landario.plusapp.exceptions.PlusAppException

/**
 * Encrypted OTP of a PUSH_OTP payload: the JSON text {"cipherText": "<Base64>", "iv": <counter>}.
 */
class EncryptedJsonMaterial(val cipherText: ByteArray, val iv: Long?) {

    companion object {
        @Throws(PlusAppException::class)
        fun parse(json: String?): EncryptedJsonMaterial =
            try {
                val node = JsonMapper.create().readTree(json)
                // A missing cipherText makes get() return null, and the resulting exception is
                // caught below; a missing iv only leaves iv null.
                EncryptedJsonMaterial(
                    Base64.decode(node.get("cipherText").asText(), Base64.DEFAULT),
                    node.get("iv")?.asLong()
                )
            } catch (e: Exception) {
                throw PlusAppException(R.string.GeneralError_PlusMessageInvalid)
            }
    }
}
