/*
 * Computes time-based one-time codes from a secret key. generateCode reads the current epoch
 * second, and computeOtp turns it into a counter. The counter is HMACed with the chosen hash, a
 * 31-bit number is cut from the digest and reduced to the requested digits, and formatCode pads
 * the result with zeros.
 */
package app.totp

import app.logging.Logger
import java.nio.ByteBuffer
import java.text.NumberFormat
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.pow

object TotpGenerator {
    private val LOG_ID = TotpGenerator::class.java.name
    private val defaultAlgorithm = HashAlgorithm.SHA1


    /**
     * Any exception during hashing or truncation is logged, and the method returns 0.
     */
    private fun computeHotp(secret: ByteArray, counter: Long, algorithm: HashAlgorithm): Int {
        try {
            val buffer = ByteBuffer.allocate(8)
            // The counter is written as 8 big-endian bytes, which is ByteBuffer's default order.
            buffer.putLong(counter)
            val counterBytes = buffer.array()
            val hash = hmac(algorithm, secret, counterBytes)
            // The low four bits of the last digest byte pick a start offset from 0 to 15. Four
            // bytes from there are joined, with the top bit cleared so the result is never
            // negative.
            val offset = (hash[hash.size - 1]).toInt() and 0x0F

            return ((hash[offset].toInt() and 0x7F) shl 24) or
                    ((hash[offset + 1].toInt() and 0xFF) shl 16) or
                    ((hash[offset + 2].toInt() and 0xFF) shl 8) or
                    (hash[offset + 3].toInt() and 0xFF)
        } catch (exception: Exception) {
            Logger.d(LOG_ID, "Failed to calculate HTOP", exception)
        }
        return 0
    }

    private fun computeHotpForTime(
        secret: ByteArray,
        period: Int,
        time: Long,
        algorithm: HashAlgorithm,
        offset: Int,
    ): Int {
        // The counter is the number of whole periods elapsed plus offset: time 59, period 30 and
        // offset 1 give 1 + 1 = 2.
        return computeHotp(secret, (time / period) + offset, algorithm)
    }

    private fun formatCode(code: Int, digits: Int): String {
        val formatter = NumberFormat.getInstance(Locale.ENGLISH)
        // Pads with leading zeros, so 42 at six digits becomes 000042; grouping is off so no
        // separators appear.
        formatter.minimumIntegerDigits = digits
        formatter.isGroupingUsed = false
        return formatter.format(code)
    }

    private fun hmac(algorithm: HashAlgorithm, secret: ByteArray, message: ByteArray): ByteArray {
        // The Mac name is built from the enum constant, for example HmacSHA256.
        val algo = "Hmac$algorithm"
        val mac = Mac.getInstance(algo)
        val key = SecretKeySpec(secret, algo)
        mac.init(key)
        return mac.doFinal(message)
    }

    fun generateCode(
        secret: ByteArray,
        period: Int,
        digits: Int,
        algorithm: HashAlgorithm,
        offset: Int,
    ): String {
        val otp = computeOtp(
            secret,
            period,
            System.currentTimeMillis() / 1000,
            digits,
            algorithm,
            offset
        )
        return formatCode(otp, digits)
    }

    fun computeOtp(
        secret: ByteArray,
        period: Int,
        time: Long,
        digits: Int,
        algorithm: HashAlgorithm,
        offset: Int,
    ): Int {
        val code: Int = computeHotpForTime(secret, period, time, algorithm, offset)
        // The modulus is 10 to the power of digits: 1234567890 at six digits leaves 567890.
        val modulus = 10.0.pow(digits.toDouble())
        return (code % modulus).toInt()
    }

    fun getDefaultAlgorithm(): HashAlgorithm {
        return defaultAlgorithm
    }

    enum class HashAlgorithm {
        SHA1, SHA256, SHA512
    }
}
