/*
 * Wraps AES in CBC mode with PKCS5 padding around a key read from the app-private file
 * keypart_file. The key is loaded lazily on the first call to encrypt or decrypt, so a missing or
 * unreadable file only shows up at that point, as a RuntimeException. Callers supply the IV on
 * each call, and decrypt needs the same IV that encrypt was given.
 */
package app.crypto

import android.content.Context
import java.io.BufferedInputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypt and decrypt using the key read from the key part file
 */
class KeyCipher(private val context: Context) {

    /**
     * Loaded on first access and cached for the life of the instance; the file's length must be a
     * valid AES key size (16, 24 or 32 bytes), or cipher init throws InvalidKeyException.
     */
    val key: ByteArray by lazy { readKey(this) }

    fun decrypt(cipherText: ByteArray, iv: ByteArray): ByteArray {
        val skeySpec = SecretKeySpec(key, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(iv))
        // doFinal can throw BadPaddingException when the key or IV differs from the ones used to
        // encrypt, or when the data was altered.
        return cipher.doFinal(cipherText)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encrypt(plainText: ByteArray, iv: ByteArray): ByteArray {
        val skeySpec = SecretKeySpec(key, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, IvParameterSpec(iv))
        return cipher.doFinal(plainText)
    }

    companion object {
        private val LOG_TAG: String = KeyCipher::class.java.name

        private fun readKey(keyCipher: KeyCipher): ByteArray {
            try {
                BufferedInputStream(keyCipher.context.openFileInput("keypart_file"), 16).use { fis ->
                    return fis.readBytes()
                }
            } catch (e: Exception) {
                // Any failure is reported as a RuntimeException; because lazy stores no value
                // after a throw, the next access to key tries the read again.
                throw RuntimeException("Failed to load key encryption key")
            }
        }
    }
}
