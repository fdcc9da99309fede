/*
 * Round-trips an OTP key through KeyStore: after generateKeyPart, a saved key reads back unchanged
 * from a new KeyStore on the same context, and after deleteOtpKey reading it throws
 * PlusAppException.
 */
package app.crypto

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.telephony.PackageUtils
import com.landario.plusapp.exceptions.PlusAppException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyStoreTest {
    @Test
    fun keepsOtpKeyAndReadsItBack() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val otpKey = PackageUtils.hexToBytes("3132333435363738393031323334353637383930")

        val keyStore = KeyStore(context)
        assertTrue(keyStore.generateKeyPart())
        assertTrue(keyStore.saveOtpKey(otpKey))
        // A second KeyStore instance is used, so the key has to come from storage rather than from
        // the instance that saved it.
        assertArrayEquals(otpKey, KeyStore(context).otpKey)

        keyStore.deleteOtpKey()
        assertThrows(PlusAppException::class.java) { KeyStore(context).otpKey }
    }
}
