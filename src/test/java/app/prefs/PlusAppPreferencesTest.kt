/*
 * Walks the stored activation state through its steps. clearAll resets it to INSTALLED,
 * markActivationStarted sets the in-progress flag, setActivated gives ACTIVATED, and a second
 * clearAll returns to INSTALLED with the in-progress flag cleared.
 */
package app.prefs

import androidx.test.core.app.ApplicationProvider
import app.core.ActivationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlusAppPreferencesTest {
    @Test
    fun keepsActivationState() {
        PlusAppPreferences.init(ApplicationProvider.getApplicationContext())
        // init has to run before any read. Every write here returns a Boolean that is asserted
        // true, so a failed store shows up at the step where it happens.
        assertTrue(PlusAppPreferences.clearAll())
        assertEquals(ActivationState.INSTALLED, PlusAppPreferences.getPlusAppStatus())

        assertTrue(PlusAppPreferences.markActivationStarted())
        assertTrue(PlusAppPreferences.isActivationInProgress)

        assertTrue(PlusAppPreferences.setActivated())
        assertEquals(ActivationState.ACTIVATED, PlusAppPreferences.getPlusAppStatus())

        assertTrue(PlusAppPreferences.clearAll())
        assertEquals(ActivationState.INSTALLED, PlusAppPreferences.getPlusAppStatus())
        assertFalse(PlusAppPreferences.isActivationInProgress)
    }
}
