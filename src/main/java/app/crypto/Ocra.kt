package app.crypto

import app.telephony.PackageUtils.hexToBytes
import java.io.ByteArrayOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * OCRA, the OATH challenge-response algorithm of RFC 6287. The key, counter, question, password
 * hash, session information and timestamp are hex strings; inputs that the suite does not name
 * are ignored.
 */
object Ocra {
    private val PASSWORD_HASH_LENGTHS = mapOf("SHA1" to 20, "SHA256" to 32, "SHA512" to 64)

    fun compute(suite: String, keyHex: String, counterHex: String, questionHex: String,
                password: String, sessionHex: String, timestamp: String): String {
        // Suite: OCRA-1:HOTP-<hash>-<digits>:<data input>, e.g. OCRA-1:HOTP-SHA1-6:C-QN08-PSHA1
        val (_, cryptoFunction, dataInput) = suite.split(":")
        val (_, hash, digits) = cryptoFunction.split("-")
        // The message is the suite, a zero byte, then each data input in the suite's order.
        val message = ByteArrayOutputStream()
        message.write(suite.toByteArray(Charsets.US_ASCII))
        message.write(0)
        for (input in dataInput.split("-")) {
            when (input[0]) {
                'C' -> message.write(hexToBytes(counterHex.padStart(16, '0')))
                'Q' -> message.write(hexToBytes(questionHex.padEnd(256, '0')))
                'P' -> message.write(hexToBytes(password.padStart(PASSWORD_HASH_LENGTHS.getValue(input.substring(1)) * 2, '0')))
                'S' -> message.write(hexToBytes(sessionHex.padStart((input.substring(1).toIntOrNull() ?: 64) * 2, '0')))
                'T' -> message.write(hexToBytes(timestamp.padStart(16, '0')))
            }
        }
        val mac = Mac.getInstance("Hmac$hash")
        mac.init(SecretKeySpec(hexToBytes(keyHex), "RAW"))
        val hmac = mac.doFinal(message.toByteArray())
        // Dynamic truncation as in HOTP (RFC 4226).
        val offset = hmac[hmac.size - 1].toInt() and 0xf
        val binary = ((hmac[offset].toInt() and 0x7f) shl 24) or
                ((hmac[offset + 1].toInt() and 0xff) shl 16) or
                ((hmac[offset + 2].toInt() and 0xff) shl 8) or
                (hmac[offset + 3].toInt() and 0xff)
        var modulus = 1L
        repeat(digits.toInt()) { modulus *= 10 }
        return (binary % modulus).toString().padStart(digits.toInt(), '0')
    }
}
