/*
 * Robolectric tests that start the launcher, the activation screens and the start page as real
 * activities, then check where each routes and what it stores, with StubServerRule answering
 * network calls. Before any activity starts, setUp installs Firebase's init provider, a
 * WorkManager that runs work synchronously, and the notification permission. The launcher test
 * builds PlusAppMainActivity several times, changing the stored preferences or the launching
 * intent between builds to reach each route. Compose screens are driven through the empty compose
 * rule, while ActivityScenario or Robolectric controls their lifecycle.
 */
package com.landario.plusapp.activities

import activation.StartActivationTask
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.core.ActivationState
import app.crypto.KeyStore
import app.link.PlusAppLink
import app.plusapp.intents.PlusAppIntentExtras
import app.prefs.PlusAppPreferences
import com.google.firebase.provider.FirebaseInitProvider
import com.landario.plusapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.StubServerRule

/**
 * The launcher, the activation screens and the start page, each from its start, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchActivitiesTest {
    @get:Rule
    val stub = StubServerRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val msisdn = "+46701234567"

    /**
     * WorkManager is given a SynchronousExecutor, so work the screens enqueue runs at once on the
     * calling thread and its results can be checked right after.
     */
    @Before
    fun setUp() {
        // the device's part: Android installs the manifest's content providers (Firebase's init) at start
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.landario.plusapp.firebaseinitprovider")
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // the device's part: notifications allowed
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** The activity the launcher started next (it loads its state on the main thread as it resumes). */
    private fun nextStarted(activity: Activity): Intent {
        // Idling the main looper first runs the posted state load and routing; Robolectric's
        // nextStartedActivity then takes the started intent off its queue.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * stub.activate performs the server side, and setActivated also marks the stored state
     * ACTIVATED, which the launcher and start page read.
     */
    private fun activateWithServer() {
        stub.activate(msisdn)
        PlusAppPreferences.setActivated()
    }

    @Test
    fun launcherAsksForPolicyThenRoutesByState() {
        // On a fresh install the privacy policy dialog comes first. Only after its positive button
        // is clicked does the launcher route, here to ActivationStartActivity because nothing is
        // stored yet.
        val main = Robolectric.buildActivity(PlusAppMainActivity::class.java).setup().get()
        val policy = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(context.getString(R.string.PrivacyPolicy_DialogTitle), shadowOf(policy).title)
        policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(ActivationStartActivity::class.java.name, nextStarted(main).component!!.className)

        // With activation marked as started, a new launcher instance goes to
        // ActivationLoginActivity instead.
        PlusAppPreferences.markActivationStarted()
        val pending = Robolectric.buildActivity(PlusAppMainActivity::class.java).setup().get()
        assertEquals(ActivationLoginActivity::class.java.name, nextStarted(pending).component!!.className)

        // opened by the activation link the server sent
        PlusAppPreferences.clearActivationStartTime()
        assertTrue(StartActivationTask(null, msisdn).start())
        val sms = stub.server.sms(msisdn)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(sms.substring(sms.indexOf("acmeauth://"))))
        val linked = Robolectric.buildActivity(PlusAppMainActivity::class.java, link).setup().get()
        val finish = nextStarted(linked)
        assertEquals(ActivationFinishActivity::class.java.name, finish.component!!.className)
        assertEquals(PlusAppLink(sms).refId, PlusAppIntentExtras.getRefId(finish))

        // Once activated, the launcher goes straight to StartPageActivity.
        activateWithServer()
        val activated = Robolectric.buildActivity(PlusAppMainActivity::class.java).setup().get()
        assertEquals(StartPageActivity::class.java.name, nextStarted(activated).component!!.className)
    }

    @Test
    fun startActivationRefusesEmptyNumberAndStartsOnServer() {
        val scenario = ActivityScenario.launchActivityForResult(ActivationStartActivity::class.java)
        val next = compose.onNodeWithText(context.getString(R.string.General_ButtonTitle_Next))
        // Next stays disabled while the field holds only the starting "+".
        next.assertIsNotEnabled()
        // no network country code here: the field starts with a bare "+"
        compose.onNode(hasSetTextAction() and hasText("+")).assertExists()
        // a number typed without its "+" keeps its first digit
        compose.onNode(hasSetTextAction()).performTextReplacement(msisdn.drop(1))
        // Typing 46701234567 must leave +46701234567 in the field, so the "+" is put in front of
        // the first digit rather than replacing it.
        compose.onNode(hasSetTextAction() and hasText(msisdn)).assertExists()
        compose.onNode(hasSetTextAction()).performTextReplacement(msisdn)
        next.assertIsEnabled().performClick()
        // The click only starts the request, so the test waits up to 10 s for both the SMS on the
        // server and the in-progress flag.
        compose.waitUntil(10000) { stub.server.sms(msisdn) != null && PlusAppPreferences.isActivationInProgress }
        assertEquals(msisdn, PlusAppPreferences.msisdn)
        // After a successful start the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
    }

    @Test
    fun pendingActivationShowsNumberAndCancelClearsIt() {
        // with no number stored (which the formatter turns into null) the screen opens all the same
        ActivityScenario.launch(ActivationLoginActivity::class.java).use {
            compose.onNodeWithText(context.getString(R.string.General_ButtonTitle_Cancel)).assertExists()
        }
        PlusAppPreferences.msisdn = msisdn
        PlusAppPreferences.markActivationStarted()
        val scenario = ActivityScenario.launchActivityForResult(ActivationLoginActivity::class.java)
        // The stored number is shown as PhoneNumberUtils formats it for region SE, not in its raw
        // stored form.
        compose.onNodeWithText(PhoneNumberUtils.formatNumber(msisdn, "SE")).assertExists()
        compose.onNodeWithText(context.getString(R.string.General_ButtonTitle_Cancel)).performClick()
        // Cancel finishes the screen with RESULT_OK and clears the in-progress flag.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertFalse(PlusAppPreferences.isActivationInProgress)
    }

    @Test
    fun finishActivationStoresKeysRegistersPushAndShowsSuccess() {
        KeyStore(context).generateKeyPart() // as the launcher does on each resume
        assertTrue(StartActivationTask(null, msisdn).start())
        val link = PlusAppLink(stub.server.sms(msisdn))
        // the extras PlusAppMainActivity gives the finish screen
        val intent = Intent(context, ActivationFinishActivity::class.java).putExtras(Bundle())
        PlusAppIntentExtras.setRefId(intent, link.refId)
        PlusAppIntentExtras.setActivationUrl(intent, link.responseUrl)
        PlusAppIntentExtras.setPlainTextOtp(intent, link.activationOtp!!)
        val scenario = ActivityScenario.launchActivityForResult<ActivationFinishActivity>(intent)

        // the code shows once the activation call has returned, which may be after push registration
        compose.waitUntil(10000) {
            PlusAppPreferences.getPlusAppStatus() == ActivationState.ACTIVATED && PlusAppPreferences.isPushRegistered() &&
                compose.onAllNodesWithText(link.activationOtp!!).fetchSemanticsNodes().isNotEmpty()
        }
        // A 32-byte key and the server's VOID_PUSH_TOKEN show that the finish screen stored the
        // key and completed push registration.
        assertEquals(32, KeyStore(context).otpKey.size)
        assertEquals("VOID_PUSH_TOKEN", stub.server.pushToken(msisdn))
        compose.onNodeWithText(link.activationOtp!!).assertExists()
        compose.onNodeWithText(context.getString(R.string.General_ButtonTitle_Close)).performClick()
        // Close finishes with result code -2, which is neither RESULT_OK (-1) nor RESULT_CANCELED
        // (0).
        assertEquals(-2, scenario.result.resultCode)
    }

    @Test
    fun startPageShowsStateOpensDrawerEntriesAndPollsPayloads() {
        activateWithServer()
        // the device's part: airplane mode on (the start page says so), the default network validated
        Settings.Global.putInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        val scenario = ActivityScenario.launch(StartPageActivity::class.java)
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Every callback registered with ConnectivityManager is told that the active network has
        // the INTERNET and VALIDATED capabilities.
        shadowOf(connectivity).networkCallbacks.forEach {
            it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities)
        }
        // paused and resumed with the network known: polling runs while resumed
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)

        compose.onNodeWithText(context.getString(R.string.StartPage_PageTitle)).assertExists()
        // versionName can be null, and then Info_Unknown is shown instead, so the expected text
        // follows the same rule.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            ?: context.getString(R.string.Info_Unknown)
        compose.onNodeWithText(context.getString(R.string.General_Version, version)).assertExists()
        compose.onNodeWithText(context.getString(R.string.General_InFlightMode)).assertExists()

        val entries = mapOf(
            "Offline OTP" to OtpOfflineActivity::class.java, "Time-based OTP" to TotpActivity::class.java,
            "Approved Sessions" to SessionsActivity::class.java, "Settings" to SettingsActivity::class.java,
            "About" to AboutActivity::class.java
        )
        // The drawer is opened with a right swipe before each click. Because nextStartedActivity
        // removes the intent it returns, each pass sees only the screen that its own click
        // started.
        for ((label, screen) in entries) {
            compose.onRoot().performTouchInput { swipeRight() }
            compose.onNodeWithText(label).performClick()
            compose.waitForIdle()
            scenario.onActivity { assertEquals(screen.name, shadowOf(it).nextStartedActivity.component!!.className) }
        }
        // while resumed it polls: a login queued now is fetched
        val login = stub.server.queueLogin(msisdn, "PUSH_OTP", "Login", "", "", "", "")!!
        // DELIVERED on the server shows that the page's own polling fetched the login, with no
        // call from the test; the wait allows up to 15 s.
        compose.waitUntil(15000) { login.status == "DELIVERED" }
        scenario.close() // paused: the polling stops (it would outlive this test otherwise)
    }
}
