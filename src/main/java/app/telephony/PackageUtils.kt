package app.telephony

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.math.BigInteger
import java.util.ArrayList

/**
 * Utility object for package-related operations.
 * <p>
 * Provides methods for retrieving package information and performing
 * hex encoding/decoding operations.
 */

     object PackageUtils {
    /**
     * Converts a byte to its hexadecimal string representation.
     *
     * @param b the byte to convert
     * @return two-character lowercase hex string (e.g., "0f", "a3")
     */
private fun toHexByte (b : Byte)  : String {
        // Masking maps a negative byte into 0..255. For example, -1 becomes 255, which gives "ff".
        val unsigned : Int  = 0xFF and b.toInt()
        // Adding 0x100 forces three hex digits, so dropping the first keeps a leading zero. For
        // example, 0x0f becomes "10f", which gives "0f".
        return (unsigned + 0x100).toString(16).substring(1)
    }

    /**
     * Retrieves package information for the current application.
     *
     * @param context Android application context
     * @return PackageInfo object or null if retrieval fails
     */
    fun getPackageInfo (context : Context)  : PackageInfo? {
        try {
            // Android 13 and later use the PackageInfoFlags overload; older versions use the
            // int-flags overload.
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.TIRAMISU ) {
                return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.PackageInfoFlags.of(0L))


            } else {
                @Suppress("DEPRECATION","KotlinDeprecation")
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            }
        } catch (_ : Exception) {
            // Any failure, including an unknown package name, yields null rather than an
            // exception.
            return null
        }
    }

    /**
     * Converts a byte array to its hexadecimal string representation.
     *
     * @param bytes the byte array to convert
     * @return hexadecimal string representation of the input bytes
     */
    fun toHexString (bytes : ByteArray)  : String {
        val hex : MutableList<String?>   = ArrayList<String?>(bytes.size )
        for (b  in bytes) {
            hex.add(PackageUtils.toHexByte(b))
        }

        var res : String  = ""

        for (elem  in hex) res +=  elem

        return res
    }

    /**
     * Converts a hexadecimal string back to a byte array.
     *
     * @param s the hexadecimal string to convert (without 0x prefix)
     * @return byte array representation of the hex string
     */
    fun hexToBytes (s : String)  : ByteArray {
        // The "10" prefix keeps leading zero bytes of s from being lost by BigInteger, and that
        // extra byte is dropped below. For example, "00ff" becomes bytes 10 00 ff, which gives 00
        // ff. s must have even length and contain only hex digits.
        val r : ByteArray  = BigInteger("10" + s, 16).toByteArray()
        val ret : ByteArray  = ByteArray(r.size - 1)
        System.arraycopy(r, 1, ret, 0, ret.size)
        return ret
    }
}
