/*
 * Parses two link texts with PlusAppLink and checks the flags and fields it extracts: an
 * activation link inside SMS text, and an OTP link from push whose u parameter is percent-decoded.
 */
package app.link

import app.plusapp.intents.Origin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlusAppLinkTest {
    @Test
    fun readsActivationLinkInSms() {
        // The link sits between other words, so it must be found inside the text and cut off at
        // the space: p=4711 yields "4711", not "4711 Thanks".
        val link = PlusAppLink("Your activation link: acmeauth://activate?r=REF123&p=4711 Thanks", Origin.eSms)

        assertTrue(link.isActivation)
        assertFalse(link.isMessageInvalid)
        assertEquals("REF123", link.refId)
        assertEquals("4711", link.activationOtp)
    }

    @Test
    fun readsOtpLink() {
        val link = PlusAppLink("acmeauth://otp?m=c2VjcmV0&t=Login&u=https%3A%2F%2Fpush.example%2Fp%2F1", Origin.ePush)

        assertTrue(link.isOtpMessage)
        assertFalse(link.isActivation)
        assertEquals("c2VjcmV0", link.message)
        assertEquals("Login", link.title)
        assertEquals("https://push.example/p/1", link.responseUrl)
    }
}
