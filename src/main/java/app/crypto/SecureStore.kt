/*
 * Persists one byte array as three app-private files, named from a base name plus the suffixes
 * value, iv and salt, with the value encrypted under AES/CBC. The read constructor loads iv and
 * salt into shared fields, then derives the key and decrypts value. Writing goes through store,
 * which draws a fresh random IV and salt before writeFiles derives the key and writes all three
 * files. The key is a SHA-256 hash over a password-derived key from the device's ANDROID_ID joined
 * with the caller's key part. Reading back needs the same key part and the same securePkcs5 flag
 * used when writing.
 */
package app.crypto

import android.content.Context
import android.provider.Settings
import app.logging.Logger
import com.landario.plusapp.exceptions.DataPersistentException
import java.io.FileNotFoundException
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.util.Arrays
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Generalized class to store key,value data to file, encrypted with a key based on the device id + key part.
 */
class SecureStore {
    /**
     * Filled by readFiles from disk or by generateIvAndSalt before writing; crypt reads it through
     * encrypt and decrypt, so it must be set by then.
     */
    private var iv: ByteArray? = null
    private var fileName: String? = null
    private val random = SecureRandom()
    /**
     * Selects 10000 PBE iterations when true and 10 when false, which changes the derived key, so
     * data written under one setting only reads back under the same one.
     */
    private var secureKdf = true
    /**
     * Used by deriveSecretKey, so it must be loaded or generated before deriveKey runs.
     */
    private var salt: ByteArray? = null

    /**
     * Read constructor
     *
     * @param fileName  The base name of the filename.
     * @param ctx       The application context.
     * @param keyPart   The key part used in encryption and decryption.
     */
    @Throws(DataPersistentException::class)
    constructor(fileName: String, ctx: Context, keyPart: ByteArray?, securePkcs5: Boolean) {
        this.secureKdf = securePkcs5
        this.fileName = fileName
        // Decryption happens during construction, so any failure surfaces as a
        // DataPersistentException from the constructor and no instance is created.
        this.data = readFiles(ctx, keyPart)
    }

    /**
     * Write constructor
     *
     * @param value   The value to store.
     */
    constructor(value: ByteArray, securePkcs5: Boolean) {
        this.secureKdf = securePkcs5;
        // fileName, iv and salt stay null here until store sets them.
        this.data = value
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    private fun decrypt(value: ByteArray, key: ByteArray): ByteArray {
        return crypt(false, key, iv, value)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    private fun encrypt(value: ByteArray, key: ByteArray): ByteArray {
        return crypt(true, key, iv, value)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    private fun crypt(encrypt: Boolean, key: ByteArray, iv: ByteArray?, indata: ByteArray): ByteArray {
        val skeySpec = SecretKeySpec(key, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(if(encrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(iv))
        return cipher.doFinal(indata)
    }

    @Throws(DataPersistentException::class)
    private fun deriveKey(ctx: Context, keypart: ByteArray?): ByteArray {
        // The key depends on ANDROID_ID, so files carried to a device or profile with a different
        // ID will not decrypt.
        val id = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        val passphrase = id + "FFQE9s5nQ1KDla3TOwge"
        val chars = passphrase.toCharArray()
        try {
            val skey: SecretKey = deriveSecretKey(chars)
            // Clears the char copy of the passphrase once the derived key exists.
            java.util.Arrays.fill(chars, '0')

            //merge the derived password and the user key
            val mkey = ByteArray(skey.encoded.size + keypart!!.size)
            System.arraycopy(skey.encoded, 0, mkey, 0, skey.encoded.size)
            System.arraycopy(keypart, 0, mkey, skey.encoded.size, keypart.size)

            val md = MessageDigest.getInstance("SHA-256")
            md.update(mkey, 0, mkey.size)

            val digest = md.digest()

            //only use the first 24 bytes.
            val aeskey = ByteArray(24)
            // SHA-256 yields 32 bytes; keeping the first 24 gives a 192-bit AES key whatever the
            // input lengths.
            System.arraycopy(digest, 0, aeskey, 0, aeskey.size)

            // mkey holds key material, so it is zeroed before returning; callers zero aeskey after
            // use.
            Arrays.fill(mkey, 0.toByte())

            return aeskey
        } catch (e: GeneralSecurityException) {
            throw DataPersistentException("Could not generate key, no such algorithm. Device not supported.", e)
        }
    }

    /**
     * store calls this before every write, so each save gets a new IV and salt, and therefore a
     * new key.
     */
    private fun generateIvAndSalt() {
        iv = ByteArray(16)
        salt = ByteArray(16)
        random.nextBytes(iv)
        random.nextBytes(salt)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun deriveSecretKey(passphrase: CharArray): SecretKey {
        val iterations = if(secureKdf) 10000 else 10
        val skf = SecretKeyFactory.getInstance("PBEWITHHMACSHA1")
        // PBEKeySpec takes the length 32 as bits; the salt comes from the field, not from a
        // parameter.
        val pbeKeySpec = PBEKeySpec(passphrase, salt, iterations , 32)
        return skf.generateSecret(pbeKeySpec)
    }

    @Throws(DataPersistentException::class)
    private fun readFiles(ctx: Context, keypart: ByteArray?): ByteArray {
        try {
            // iv and salt are read before the value file because deriveKey and decrypt depend on
            // the fields they fill.
            ctx.openFileInput(fileName!! + "iv").use { fis ->
                iv = ByteArray(fis.available())
                fis.read(iv)
            }
            ctx.openFileInput(fileName!! + "salt").use { fis ->
                salt = ByteArray(fis.available())
                fis.read(salt)
            }
            return ctx.openFileInput(fileName!! + "value").use { fis ->
                val data = ByteArray(fis.available())
                fis.read(data)
                val key: ByteArray = deriveKey(ctx, keypart)
                val decrypted: ByteArray = decrypt(data, key)
                // The derived key is zeroed as soon as decryption finishes; decrypted becomes the
                // result of use and so of readFiles.
                Arrays.fill(key, 0.toByte())
                decrypted
            }
        } catch (e: FileNotFoundException) {
            // Caught before IOException because FileNotFoundException is its subclass; in the
            // other order this handler could never run.
            throw DataPersistentException("Could not find $fileName file.", e)
        }catch (e: IOException) {
            throw DataPersistentException("Could not read value from $fileName file.", e)
        } catch (e: GeneralSecurityException) {
            throw DataPersistentException("Error decrypting $fileName file data", e)
        }
    }

    @Throws(DataPersistentException::class)
    private fun writeFiles(ctx: Context, keypart: ByteArray?) {
        try {
            val key = deriveKey(ctx, keypart)

            // The value file is written first, encrypted with the fresh key and the iv field set
            // by generateIvAndSalt.
            ctx.openFileOutput(fileName!! + "value", Context.MODE_PRIVATE).use { fos -> fos.write(encrypt(data, key)) }
            Arrays.fill(key, 0.toByte())

            // iv and salt are written unencrypted beside the value, because readFiles needs them
            // to rebuild the cipher and the key.
            ctx.openFileOutput(fileName!! + "iv", Context.MODE_PRIVATE).use { fos -> fos.write(iv) }

            ctx.openFileOutput(fileName!! + "salt", Context.MODE_PRIVATE).use { fos -> fos.write(salt) }
        } catch (e: FileNotFoundException) {
            throw DataPersistentException("Could not find $fileName file.", e)
        } catch (e: IOException) {
            throw DataPersistentException("Could not write value to $fileName file.", e)
        } catch (e: GeneralSecurityException) {
            throw DataPersistentException("Could not encrypt value in $fileName file.", e)
        }

    }


    private val data: ByteArray

    /**
     * @return  The data read.
     */
    fun getData(): ByteArray {
        // Returns the decrypted bytes for a read instance, or the value given to the write
        // constructor.
        return data
    }

    /**
     * Store value securely in file system.
     *
     * @param ctx       The application context.
     * @param dataKey   The base name of the files to write.
     * @param keypart   The key part used in encryption and decryption.
     */
    fun store(ctx: Context, dataKey: String, keypart: ByteArray?): Boolean {
        // Sets the base name that writeFiles uses to build the three file names; an instance from
        // the write constructor has none until this call.
        fileName = dataKey

        try {
            generateIvAndSalt()
            writeFiles(ctx, keypart)
        } catch (e: DataPersistentException) {
            // Failures are logged and reported to the caller as false instead of being thrown.
            Logger.d(LOG_ID, "Could not save $fileName!", e)
            return false
        }

        return true
    }

    companion object {
        private val LOG_ID = SecureStore::class.java.name

        /**
         * Delete the files.
         *
         * @param ctx The current application context.
         * @param fileName The file name to delete.
         */
        fun deleteFiles(ctx: Context, fileName:String) {
            // Removes the three suffixed files that writeFiles creates; the results of deleteFile
            // are ignored.
            ctx.deleteFile(fileName+"iv")
            ctx.deleteFile(fileName+"salt")
            ctx.deleteFile(fileName+"value")
        }
    }

}
