/*
 * Robolectric tests for the screens reached after activation and for the settings, about, error,
 * debug and help screens. Each is checked through its activity and, where it uses the network,
 * through what StubServerRule's server recorded. screenFor follows the push path: it queues a
 * login, polls its payload, and runs HandlePayloadAndLinkWorker on that payload to get the intent
 * the worker starts. The qualifier gives every test a fixed 400×800 dp window.
 */
package com.landario.plusapp.activities

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestListenableWorkerBuilder
import app.crypto.KeyStore
import app.crypto.OtpCalculator
import app.link.WorkRequests
import app.prefs.PlusAppPreferences
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.R
import com.landario.plusapp.service.HandlePayloadAndLinkWorker
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import push.PushClient
import stubs.StubServerRule

/**
 * Touch accept, OTP, settings, about, error, debug and help screens, through their activities and
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class OtherScreensTest {
    @get:Rule
    val stub = StubServerRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val msisdn = "+46701234567"

    /** Activated against the server, as the activation screens do it. */
    private fun activate() {
        stub.activate(msisdn)
    }

    /** The screen the payload worker starts for a login queued on the server (policy not yet accepted). */
    private fun screenFor(authType: String) = stub.server.queueLogin(msisdn, authType, "Login", "Log in?", "Bank", "alice", "web")!!.let { login ->
        val attributes = PushClient().pollPayload(msisdn, PlusAppPreferences.authToken!!).data!!.attributes
        runBlocking {
            TestListenableWorkerBuilder<HandlePayloadAndLinkWorker>(context)
                .setInputData(WorkRequests.buildAssistedLoginWork(attributes).workSpec.input).build().doWork()
        }
        login to shadowOf(context as Application).nextStartedActivity
    }

    @Test
    fun touchAcceptAndRejectReachTheServer() {
        activate()
        // Reject runs first, then accept, each on its own queued login, and each waits until the
        // server records the matching status. The two session handles are destructured in that
        // order.
        val (rejected, accepted) = listOf(R.id.rejectButton to "REJECTED", R.id.acceptButton to "ACCEPTED").map { (button, status) ->
            val (login, intent) = screenFor("TOUCH_ACCEPT")
            ActivityScenario.launch<TouchAcceptActivity>(intent).onActivity {
                assertEquals("Log in?", it.findViewById<TextView>(R.id.touchDisplayText).text.toString())
                it.findViewById<Button>(button).performClick()
            }
            compose.waitUntil(10000) { login.status == status }
            login.sessionHandle
        }
        // Only the accept records a session (a reject's would have been stored before it).
        val dao = (context as LandarioApplication).database.sessionDao()
        // The DAO lookup is a suspend call, so it runs inside runBlocking; a non-null row means
        // the session was stored.
        fun stored(handle: String) = runBlocking { dao.getSessionByHandle(handle) } != null
        // Waiting until the accepted session is stored comes first, so the check that the rejected
        // one is missing runs after the storage work has finished.
        compose.waitUntil(10000) { stored(accepted) }
        assertFalse(stored(rejected))
    }

    @Test
    fun pushedOtpShownAndCopied() {
        activate()
        val (login, intent) = screenFor("PUSH_OTP")
        val scenario = ActivityScenario.launchActivityForResult<OtpShowPlusActivity>(intent)
        compose.onNodeWithText(login.otp).performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Clicking the shown OTP copies it; waitUntil lets the clipboard update after the click
        // returns.
        compose.waitUntil { clipboard.primaryClip?.getItemAt(0)?.text == login.otp }
        compose.onNodeWithText("Close").performClick()
        assertEquals(-2, scenario.result.resultCode)
    }

    @Test
    fun offlineOtpMatchesCalculatorAndShortCodeIsRefused() {
        activate()
        ActivityScenario.launch(OtpOfflineActivity::class.java).onActivity {
            val code = it.findViewById<EditText>(R.id.LoginCodeEditText)
            val generate = it.findViewById<Button>(R.id.GenerateOtpButton)
            // Three digits leave Generate disabled and four enable it, so 4 is the shortest
            // accepted code.
            code.setText("123")
            assertFalse(generate.isEnabled)
            code.setText("1234")
            generate.performClick()
            val keys = KeyStore(context)
            // The expected code is computed by OtpCalculator from the same key, the stored
            // counter, the entered 1234 and KeyStore's sessionId, so the screen must pass exactly
            // these inputs.
            val expected = OtpCalculator.generate(keys.otpKey, PlusAppPreferences.getOtpCounter(), "1234", keys.sessionId)
            assertEquals(expected, it.findViewById<TextView>(R.id.otptextview).text.toString())
        }
    }

    @Test
    fun deactivationConfirmedByServerWipesKeys() {
        activate()
        PlusAppPreferences.setPushRegistered(false) // push still initializing: its switch is off and disabled
        ActivityScenario.launch(SettingsActivity::class.java)
        compose.onNode(isToggleable()).assertIsOff().assertIsNotEnabled()
        compose.onNode(hasText("Deactivate") and hasClickAction()).performClick()
        // The first click opens a confirmation dialog. The second click targets the Deactivate
        // button inside that dialog, which is told apart from the first button by its dialog
        // ancestor.
        compose.onNode(hasText("Deactivate") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        // The removal of the smskeyvalue file in filesDir marks the key wipe, after which the
        // server holds no push token for the number.
        compose.waitUntil(10000) { !File(context.filesDir, "smskeyvalue").exists() }
        assertNull(stub.server.pushToken(msisdn))
    }

    @Test
    fun chosenEnvironmentUrlsStored() {
        ActivityScenario.launch(AdvancedSettingsActivity::class.java)
        // After the toggle and its dialog's OK, the selector showing production is opened and test
        // is chosen. That choice must store the environment name and all three base URIs.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("OK").performClick()
        compose.onNode(hasText("production") and hasClickAction()).performClick()
        compose.onNodeWithText("test").performClick()
        assertEquals("test", PlusAppPreferences.environmentName)
        assertEquals("https://activate02.service.example", PlusAppPreferences.pasBaseUri)
        assertEquals("https://push02.service.example", PlusAppPreferences.pushBaseUri)
        assertEquals("https://mas02.service.example", PlusAppPreferences.masBaseUri)
    }

    @Test
    fun aboutShowsVersion() {
        // versionName may be null, so the expected text falls back to "Unknown".
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "Unknown"
        ActivityScenario.launch(AboutActivity::class.java)
        compose.onNodeWithText(context.getString(R.string.General_Version, version)).assertExists()
    }

    @Test
    fun errorScreenShowsItsExtras() {
        // errorTitle and errorMessage are the extras the screen shows; Close finishes it with
        // RESULT_CANCELED.
        val intent = Intent(context, ErrorActivity::class.java)
            .putExtra("errorTitle", "Oops").putExtra("errorMessage", "Something failed")
        val scenario = ActivityScenario.launchActivityForResult<ErrorActivity>(intent)
        compose.onNodeWithText("Oops").assertExists()
        compose.onNodeWithText("Something failed").assertExists()
        compose.onNodeWithText("Close").performClick()
        assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
    }

    @Test
    fun debugAndHelpScreensWorkFromAnExplicitIntent() {
        ActivityScenario.launch(DebugActivity::class.java).onActivity {
            // changeApiVersion is called directly with the version view. Afterwards the stored
            // push API version is 1, and the view shows it through debugLayoutAppVersionText.
            it.changeApiVersion(it.findViewById(R.id.info_api_version))
            assertEquals(1, PlusAppPreferences.pushApiVersion)
            assertEquals(it.getString(R.string.debugLayoutAppVersionText, 1), it.findViewById<TextView>(R.id.info_api_version).text.toString())
        }
        ActivityScenario.launch(SettingsHelpActivity::class.java).onActivity {
            // The help screen's message must contain the current environment name.
            assertTrue(it.findViewById<TextView>(R.id.info_message).text.contains(PlusAppPreferences.environmentName))
        }
    }
}
