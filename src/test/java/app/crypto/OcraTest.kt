/*
 * Checks Ocra.compute against fixed expected codes for two suite strings: one with only a numeric
 * question, and one that adds a counter of 1 and a PIN hash. All other inputs are empty strings.
 */
package app.crypto

import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigInteger

/** Test values of RFC 6287, Appendix C. */
class OcraTest {
    private val seed = "3132333435363738393031323334353637383930"
    private val seed32 = seed + "313233343536373839303132"
    private val pin1234Sha1 = "7110eda4d09e062aa5e4a390b0a572ac0d2c0220"

    // Numeric questions go in as hex, as OtpCalculator passes them.
    private fun hex(decimal: String) = BigInteger(decimal, 10).toString(16)

    @Test
    fun computesRfc6287TestValues() {
        assertEquals("237653", Ocra.compute("OCRA-1:HOTP-SHA1-6:QN08", seed, "", hex("00000000"), "", "", ""))
        assertEquals("243178", Ocra.compute("OCRA-1:HOTP-SHA1-6:QN08", seed, "", hex("11111111"), "", "", ""))
        assertEquals("86775851", Ocra.compute("OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1", seed32, "1",
            hex("12345678"), pin1234Sha1, "", ""))
    }
}
