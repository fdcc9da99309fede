package com.landario.plusapp.crypto

import android.content.Context
import android.provider.Settings
import app.logging.Logger
import java.io.FileNotFoundException
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.Key
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Helper class for managing persistent data.
 * The data is encrypted with a key that is generated on client side.
 * The key is then being used to encrypt the data stored persistent.
 *
 */

class DataPersistentObject {

    /**
     * Secure PBKDF2 Derived Key
     *
     * This determines whether to use a secure kdf iteration version or
     * the short version (10).
     *
     */
    private var strongKdf = true

    /**
     * Wraps file and crypto failures so callers handle one exception type with the cause attached.
     */
    class DataPersistentException(s: String, t: Throwable) : Exception(s, t) {
        companion object
    }

    /**
     * Create an object where only the value is to be used.
     * The value will not be persisted by the object.
     *
     * @param value Value to load into object.
     * @param securePkcs5 use secure Keyderivation algorithm (10000 iterations) if true
     */
    constructor(value: ByteArray, securePkcs5: Boolean) {
        strongKdf = securePkcs5

        // Kept in memory only until save is called.
        this.value = value
    }

    /**
     * Create a data persistent object by loading given file. The value in the object can then be retrieved
     * by calling getValue().
     *
     * @param fileName Name of file to load data from
     * @param ctx Application context
     * @param keyPart Key to decode data in file
     * @param securePkcs5 use secure Keyderivation algorithm (10000 iterations) if true
     */
    constructor(fileName: String, ctx: Context, keyPart: ByteArray?, securePkcs5: Boolean) {
        strongKdf = securePkcs5

        // fileName must be set before loadValue, which builds the three file names from it.
        this.fileName = fileName
        value = loadValue(ctx, keyPart)
    }

    /**
     * Value of file given when object where created using file name.
     */
    val value: ByteArray

    private var fileName: String? = null

    /**
     * Initialization vector for the AES cipher.
     */
    private var iv: ByteArray? = null

    /**
     * Salt for PBKDF2 key derivation
     */
    private var salt: ByteArray? = null

    /**
     * Algorithm used to generate random salt and IV
     */
    private val random = SecureRandom()

    /**
     * Decrypt data using key
     *
     * @param value Data to decrypt
     * @param key Cipher key
     * @return Decyphered data
     * @throws GeneralSecurityException
     */
    @Throws(GeneralSecurityException::class)
    private fun decrypt(value: ByteArray, key: ByteArray): ByteArray {
        return runCipher(false, key, iv, value)
    }

    /**
     * Encrypt data using a key
     *
     * @param value Data to encrypt
     * @param key Cipher key
     * @return Encrypted data
     * @throws GeneralSecurityException
     */
    @Throws(GeneralSecurityException::class)
    private fun encrypt(value: ByteArray, key: ByteArray): ByteArray {
        return runCipher(true, key, iv, value)
    }

    /**
     * Generate a key out off a unique identifier of the device and an additional key part as
     * well as a salt for that hash.
     *
     * @param ctx Context used to acquire app information
     * @param keypart A part of the key used to decrypt data
     * @return Key to be used to encrypt data
     */
    private fun deriveKey(ctx: Context, keypart: ByteArray?): ByteArray {
        val cr = ctx.contentResolver

        // The key is bound to this device's ANDROID_ID, so data saved on one device, or before the
        // ID changes, cannot be decrypted. If getString returns null, Kotlin concatenates the text
        // "null".
        val id_: String =
            Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID) + "FFAP1i7cH4GNtt7YSpxq"
        val id = id_.toCharArray()

        val key: Key
        try {
            // Generate key
            key = derivePbeKey(id)

            // Clear identifier
            java.util.Arrays.fill(id, '0')

            // Key input is the PBE key bytes followed by keypart. For example, with a 4-byte
            // keypart, concat is key.encoded.size + 4 bytes. A null keypart throws
            // NullPointerException here, which the catch below does not wrap.
            val concat = ByteArray(key.encoded.size + keypart!!.size)
            System.arraycopy(key.encoded, 0, concat, 0, key.encoded.size)
            System.arraycopy(keypart, 0, concat, key.encoded.size, keypart.size)

            // Calculate key hash digest
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(concat, 0, concat.size)
            val keyFinal = digest.digest()

            // Keep the first 24 bytes of the digest as the key
            val res = ByteArray(24)
            System.arraycopy(keyFinal, 0, res, 0, res.size)

            // Clear key
            Arrays.fill(concat, 0.toByte())
            return res

        } catch (e: GeneralSecurityException) {
            throw DataPersistentException("Could not generate key, no such algorithm. Device not supported.", e)
        }
    }

    /**
     * Generate a salt and a iv for the key. These will be randomly created numbers
     */
    private fun generateIvAndSalt() {
        // The IV must be 16 bytes, the AES block size, for IvParameterSpec in CBC mode.
        iv = ByteArray(16)
        salt = ByteArray(16)
        random.nextBytes(iv)
        random.nextBytes(salt)
    }

    /**
     * Generate a derived key from a passphrase.
     *
     * @param pw Passphrase to derive the key from
     * @return Derived key
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun derivePbeKey(pw: CharArray): SecretKey {
        // Loading must use the same setting the data was saved with; otherwise the derived key
        // differs and decryption fails.
        val strength = if(strongKdf) 10000 else 10
        // The key length 32 is in bits, not bytes. The salt field must already be set here: save
        // fills it via generateIvAndSalt, and loadValue reads it from the salt file first.
        val keySpec = PBEKeySpec(pw, salt, strength, 32)
        val keyFactory = SecretKeyFactory
                .getInstance("PBEWITHHMACSHA1")
        return keyFactory.generateSecret(keySpec)
    }

    /**
     * Load value from file
     *
     * @param ctx Android context
     * @param keypart Key part used to decrypt data
     * @return the decrypted data from the file
     */
    private fun loadValue(ctx: Context, keypart: ByteArray?): ByteArray {
        try {
            // Load Initial Value
            ctx.openFileInput(this.fileName!!.plus("iv")).use { fisIv ->
                iv = ByteArray(fisIv.available())
                fisIv.read(iv)
            }

            // Load salt
            ctx.openFileInput(this.fileName!!.plus("salt")).use { fisSalt ->
                salt = ByteArray(fisSalt.available())
                fisSalt.read(salt)
            }

            // Process stored value
            ctx.openFileInput(this.fileName!!.plus("value")).use { fis ->
                val encryptedValue = ByteArray(fis.available())
                fis.read(encryptedValue)

                // Generate key
                val key = deriveKey(ctx, keypart)
                val decValue = decrypt(encryptedValue, key)

                // Clear key from memory
                Arrays.fill(key, 0.toByte())
                return decValue
            }

        } catch (e: FileNotFoundException) {
            throw DataPersistentException("Could not find " + this.fileName + " file.", e)
        } catch (e: IOException) {
            throw DataPersistentException("Could not read value from " + this.fileName + " file.", e)
        } catch (e: GeneralSecurityException) {
            throw DataPersistentException("Error decrypting " + this.fileName + " file data", e)
        }
    }

    /**
     * Save the value to file
     *
     * @param ctx Android context
     * @param keypart Key part used to encrypt data
     */
    private fun saveValue(ctx: Context, keypart: ByteArray?) {
        try {
            // Generate key
            val key = deriveKey(ctx, keypart)

            // Store value
            ctx.openFileOutput(fileName!!.plus("value"),
                    Context.MODE_PRIVATE).use { fos -> fos.write(encrypt(value, key)) }

            // Clear key from memory
            java.util.Arrays.fill(key, 0.toByte())

            // Store Initial Value (IV)
            ctx.openFileOutput(fileName!!.plus("iv"),
                    Context.MODE_PRIVATE).use { fos -> fos.write(iv) }

            // Store salt
            ctx.openFileOutput(fileName!!.plus("salt"),
                    Context.MODE_PRIVATE).use { fos -> fos.write(salt) }

        } catch (e: FileNotFoundException) {
            throw DataPersistentException("Could not find " + this.fileName + " file.", e)
        } catch (e: IOException) {
            throw DataPersistentException("Could not write value to " + this.fileName + " file.", e)
        } catch (e: GeneralSecurityException) {
            throw DataPersistentException("Could not encrypt value in "
                    + this.fileName + " file.", e)
        }

    }

    /**
     * Save value of the current object to file.
     *
     * @param ctx Android context
     * @param dataKey Filename to save data to
     * @param keypart Key part used to encrypt data
     * @return True if data where saved successfully, false otherwise
     */
    fun save(ctx: Context, dataKey: String, keypart: ByteArray?): Boolean {
        this.fileName = dataKey

        try {
            // A fresh IV and salt on every save mean the same value and keypart produce a
            // different key and ciphertext each time.
            generateIvAndSalt()
            saveValue(ctx, keypart)
            return true

        } catch (e: DataPersistentException) {
            Logger.d(LOG_ID, "Could not save $dataKey!", e)
            return false
        }
    }

    /**
     * Run encryption/decryption from previously retrieved values
     *
     * @param encrypt TRUE = encrypt, FALSE = decrypt.
     * @param key Key to be used for encryption
     * @param iv Initial value to be used in cipher
     * @param indata Data to process
     * @return Cipher data
     * @throws GeneralSecurityException If keys, ciphers, padding, algorithms etc. fails
     */
    @Throws(GeneralSecurityException::class)
    private fun runCipher(encrypt: Boolean, key: ByteArray, iv: ByteArray?,
                          indata: ByteArray): ByteArray {
        val keySpec = SecretKeySpec(key, "AES")
        // With PKCS5 padding the ciphertext is the input rounded up to the next 16-byte block. For
        // example, 20 bytes become 32, and 16 bytes also become 32. A wrong key on decrypt usually
        // surfaces as a padding error, which is a GeneralSecurityException.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val mode = if (encrypt) {
            Cipher.ENCRYPT_MODE
        } else {
            Cipher.DECRYPT_MODE
        }

        // Init cipher
        cipher.init(mode, keySpec, IvParameterSpec(iv))

        // Crypt data
        return cipher.doFinal(indata)
    }

    companion object {

        /**
         * Log tag for locating data on logcat
         */
        private val LOG_ID = DataPersistentObject::class.java.name

        /**
         * Delete files on disc
         *
         * @param ctx Android context
         * @param fileName Filename to delete
         */
        fun deleteFiles(ctx: Context, fileName: String) {
            // Removes the three files written by saveValue. A missing file is ignored, so calling
            // this twice is harmless.
            ctx.deleteFile(fileName.plus("iv"))
            ctx.deleteFile(fileName.plus("salt"))
            ctx.deleteFile(fileName.plus("value"))
        }
    }
}
