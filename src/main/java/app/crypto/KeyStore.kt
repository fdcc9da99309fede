/*
 * Keeps key material in private app files and decrypts incoming data with a stored AES key. A
 * random key part is loaded once when the object is built, created on demand by generateKeyPart
 * and persisted, then passed to SecureStore to protect the OTP key. The SMS key and session ID are
 * stored as raw bytes. Read failures on required files are logged and turned into
 * PlusAppException, while write failures return false. saveOtpKey and otpKey pass along whatever
 * keyPart currently holds, which is null until a key part file exists or generateKeyPart runs.
 */
package app.crypto

import android.content.Context
import app.logging.Logger
import com.landario.plusapp.R
import com.landario.plusapp.exceptions.DataPersistentException
import com.landario.plusapp.exceptions.PlusAppException
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class KeyStore(private val context: Context) {
    companion object {
        const val BLOCK_SIZE = 8
        private val TAG = KeyStore::class.java.name
    }

    /**
     * Read once at construction; null means there was no readable key part file, and that is the
     * only case in which generateKeyPart creates one.
     */
    private var keyPart : ByteArray? = readKeyPart()

    @Throws(PlusAppException::class)
    private fun readSmsKey() =
            try {
                // Reads the whole file into a buffer sized by available(); unlike readKeyPart, a
                // missing or unreadable file here is an error for the caller.
                context.openFileInput("smskeyvalue").use { stream ->
                    ByteArray(stream.available()).apply { stream.read(this) }
                }
            } catch (e: FileNotFoundException) {
                Logger.error(TAG, "Could not find sms key file for reading.", e)
                throw PlusAppException()
            } catch (e: IOException) {
                Logger.error(TAG, "Could not read sms key from file.", e)
                throw PlusAppException()
            }

    private fun readKeyPart(): ByteArray? =
        try {
            // A missing file is only logged at info level and yields null, so construction does
            // not fail on it.
            context.openFileInput("keypart_file").use { stream ->
                ByteArray(stream.available()).apply { stream.read(this) }
            }
        } catch (e: FileNotFoundException) {
            Logger.info(TAG, "Could not find key part file")
            null
        } catch (e: IOException) {
            Logger.warning(TAG, "Could not read key part from file", e)
            null
        }

    private fun writeKeyPart() =
        try {
            // Writes the current in-memory keyPart, so the field must be assigned before this
            // call.
            context.openFileOutput("keypart_file", Context.MODE_PRIVATE).use { it.write(keyPart) }
            true
        } catch (e: IOException) {
            Logger.error(TAG, "Could not write KeyPart to file.", e)
            false
        }

    /**
     * Zeroes the array in place; because getKeyPart hands out this same array, callers holding it
     * see zeros too. The file is untouched and the field stays non-null, so generateKeyPart will
     * not replace it.
     */
    fun wipe() {
        this.keyPart?.let { keyPart ->
            for (idx in keyPart.indices) keyPart[idx] = 0
        }
    }

    @Throws(PlusAppException::class)
    fun decrypt(data: ByteArray, counter: Long?) : ByteArray {
        // The key is read outside the try, so a missing key file surfaces as a plain
        // PlusAppException rather than the invalid-message one.
        val aesKey = SecretKeySpec(readSmsKey(), "AES")

        try {
            val cipher = Cipher.getInstance("AES/OFB/NoPadding")
            // The IV is 16 bytes with the counter big-endian in the first 8 and zeros after;
            // counter 1 gives seven zero bytes, 0x01, then eight zero bytes. A null counter fails
            // at the !! and ends in the catch below.
            val byteBuffer = ByteBuffer.allocate(BLOCK_SIZE * 2)
            val iv = byteBuffer.putLong(counter!!).array()
            cipher.init(Cipher.DECRYPT_MODE, aesKey, IvParameterSpec(iv))
            // OFB without padding returns output of the same length as data.
            return cipher.doFinal(data)
        } catch (e: Exception) {
            throw PlusAppException(R.string.GeneralError_PlusMessageInvalid)
        }
    }

    fun generateKeyPart(): Boolean =
        if (keyPart == null) {
            this.keyPart = ByteArray(16).apply {
                SecureRandom().nextBytes(this)
            }
            writeKeyPart()
        } else {
            true
        }

    fun getKeyPart(): ByteArray? = this.keyPart

    /**
     * @throws PlusAppException If key file contents could not be read.
     */
    @get:Throws(PlusAppException::class)
    val otpKey: ByteArray get() =
        try {
            // Each access re-reads the file through SecureStore using the current keyPart.
            SecureStore(fileName = "otpkey", ctx = context, keyPart = this.keyPart,
                        securePkcs5 = true).getData()
        } catch (e: DataPersistentException) {
            Logger.warning(TAG, "Failed to get otpKey.", e)
            throw PlusAppException()
        }

    /**
     * @throws PlusAppException If session ID contents could not be read.
     */
    @get:Throws(PlusAppException::class)
    val sessionId: ByteArray get() =
             try {
            // Read fresh on every access; nothing is cached.
            context.openFileInput("sid_file").use { stream ->
                ByteArray(stream.available()).apply { stream.read(this) }
            }
        } catch (e: FileNotFoundException) {
            Logger.error(TAG, "Could not find session ID file.", e)
            throw PlusAppException()
        } catch (e: IOException) {
            Logger.error(TAG, "Could not read session ID key from file.", e)
            throw PlusAppException()
        }

    fun deleteOtpKey() {
        SecureStore.deleteFiles(ctx = context, fileName = "otpkey")
    }

    fun deleteSmsKey() {
        context.deleteFile("smskeyvalue")
    }

    /**
     * Stored with the current keyPart, which is null if none was loaded or generated.
     */
    fun saveOtpKey(otpKey: ByteArray): Boolean =
            SecureStore(otpKey, true).store(context, "otpkey", this.keyPart)

    /**
     * @return true if key was saved, false otherwise
     */
    fun saveSessionId(sessionId: ByteArray): Boolean =
        try {
            context.openFileOutput("sid_file", Context.MODE_PRIVATE).use { it.write(sessionId) }
            true
        } catch (e: IOException) {
            Logger.error(TAG, "Could not write to session ID file.", e)
            false
        }

    /**
     * @return true if key was saved, false otherwise
     */
    fun saveSmsKey(smsKey: ByteArray): Boolean =
        try {
            context.openFileOutput("smskeyvalue", Context.MODE_PRIVATE).use { it.write(smsKey) }
            true
        } catch (e: IOException) {
            Logger.error(TAG, "Could not store to SMSKey file", e)
            false
        }
}
