package com.landario.plusapp.data

import android.net.Uri
import app.totp.TotpGenerator
import java.io.ByteArrayOutputStream
import java.security.SecureRandom

/**
 * A TOTP account, one row of totp_table. secret is the seed, encrypted with iv while stored and
 * decrypted in place once read; code is the current code, set by updateCode().
 */
data class TOTP(
    val id: Long? = null,
    val period: Int,
    val digits: Int,
    val algorithm: TotpGenerator.HashAlgorithm,
    var secret: ByteArray,
    val iv: ByteArray,
    val issuer: String?,
    val label: String?,
    val createdAt: Long = System.currentTimeMillis(),
) {
    var code: String? = null

    fun updateCode() {
        code = TotpGenerator.generateCode(secret, period, digits, algorithm, 0)
    }

    /**
     * The same account: a stored entry (decrypted) equals a fresh scan of its QR code, whatever
     * id, createdAt and iv they have.
     */
    override fun equals(other: Any?): Boolean =
        other is TOTP && issuer == other.issuer && label == other.label && secret.contentEquals(other.secret)

    override fun hashCode(): Int = secret.contentHashCode()

    companion object {
        private const val BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

        /**
         * Reads otpauth://totp/[issuer:]label?secret=BASE32[&issuer=][&algorithm=][&digits=][&period=]
         * (defaults SHA1, 6 digits, 30 s) and gives the account a new random iv. Throws on any other
         * text.
         */
        fun parse(text: String): TOTP {
            val uri = Uri.parse(text)
            require(uri.scheme == "otpauth" && uri.host == "totp") { "Not an otpauth TOTP URI" }
            val name = uri.path.orEmpty().removePrefix("/")
            return TOTP(
                period = uri.getQueryParameter("period")?.toInt() ?: 30,
                digits = uri.getQueryParameter("digits")?.toInt() ?: 6,
                algorithm = uri.getQueryParameter("algorithm")?.let { TotpGenerator.HashAlgorithm.valueOf(it.uppercase()) }
                    ?: TotpGenerator.getDefaultAlgorithm(),
                secret = decodeBase32(requireNotNull(uri.getQueryParameter("secret")) { "No secret" }),
                iv = ByteArray(16).also { SecureRandom().nextBytes(it) },
                issuer = uri.getQueryParameter("issuer") ?: name.substringBefore(':', "").ifEmpty { null },
                label = name.substringAfter(':').trim(),
            )
        }

        /** RFC 4648 base32, ignoring case, spaces and padding. */
        private fun decodeBase32(text: String): ByteArray {
            val out = ByteArrayOutputStream()
            var buffer = 0
            var bits = 0
            for (c in text.uppercase().filter { it != '=' && it != ' ' }) {
                val value = BASE32_ALPHABET.indexOf(c)
                require(value >= 0) { "Bad base32 secret" }
                buffer = (buffer shl 5) or value
                bits += 5
                if (bits >= 8) {
                    bits -= 8
                    out.write((buffer shr bits) and 0xFF)
                }
            }
            return out.toByteArray()
        }
    }
}
