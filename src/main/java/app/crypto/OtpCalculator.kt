/*
 * Computes OCRA one-time passwords from a key, counter, numeric challenge and session ID, and
 * offers a separate HMAC-SHA256 helper. generate hex-encodes its byte inputs and passes them with
 * a suite string to Ocra.compute.
 */
package app.crypto

import app.logging.Logger
import app.telephony.PackageUtils
import java.math.BigInteger
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object OtpCalculator {
    private val TAG = OtpCalculator::class.java.name
    /**
     * Big-endian eight bytes; 258 becomes 00 00 00 00 00 00 01 02.
     */
    private fun counterToBytes(value: Long): ByteArray =
            byteArrayOf((value ushr 56).toByte(), (value ushr 48).toByte(),
                        (value ushr 40).toByte(), (value ushr 32).toByte(),
                        (value ushr 24).toByte(), (value ushr 16).toByte(),
                        (value ushr 8).toByte(), value.toByte())

    /**
     * @throws RuntimeException If Ocra generation failed.
     */
    fun generate(key: ByteArray, counter: Long, challengeOtp: String, sessionId: ByteArray): String {
        // Response digits equal the challenge length, so "123456" yields
        // "OCRA-1:HOTP-SHA256-6:C-QN12-S064".
        val ocraSuite = "OCRA-1:HOTP-SHA256-" + challengeOtp.length + ":C-QN12-S064"
        // Decimal challenge to hex, e.g. "255" becomes "ff"; a non-digit challenge throws here,
        // outside the try, so it is not wrapped.
        val challengeHex = BigInteger(challengeOtp, 10).toString(16)

        try {
            return Ocra.compute(ocraSuite, PackageUtils.toHexString(key),
                                PackageUtils.toHexString(counterToBytes(counter)),
                                challengeHex, "", PackageUtils.toHexString(sessionId), "")
        } catch (e: Exception) {
            Logger.error(TAG, "Failed to generate OTP", e)
            throw RuntimeException(e)
        }
    }

    /**
     * A missing algorithm is fatal, while a rejected key returns null.
     */
    fun hmacSha256(key: ByteArray, message: ByteArray): ByteArray? =
        try {
            Mac.getInstance("HmacSHA256").run {
                this.init(SecretKeySpec(key, this.algorithm))
                this.update(message)
                this.doFinal()
            }
        } catch (e: NoSuchAlgorithmException) {
            Logger.error(TAG, "Could not get Hmac SHA 256. Can't support the device!", e)
            throw RuntimeException("Could not get Hmac SHA 256. Can't support the device!")
        } catch (e: InvalidKeyException) {
            Logger.error(TAG, "Can not calculate HMAC, wrong key", e)
            null
        }
}
