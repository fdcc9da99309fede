/*
 * Drives the sessions screen and the TOTP screen under Robolectric against the StubServerRule
 * server. Sessions reach the session DAO either directly or through a login accepted on the phone.
 * Each activity is then launched with ActivityScenario, and its RecyclerView is laid out by hand
 * so that rows can be read, clicked or swiped. waitFor pumps the main looper until a condition
 * holds, because DAO writes and list updates arrive asynchronously. The TOTP tests share
 * withScannedAccount, which empties the account table, creates a key part and feeds a scanned
 * otpauth text back as the scanner's activity result.
 */
package com.landario.plusapp.activities

import activation.ScheduledFetchEventsTask
import activation.TouchAcceptTask
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.View.MeasureSpec
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.crypto.KeyStore
import app.prefs.PlusAppPreferences
import app.totp.TotpViewModel
import com.android.internal.org.bouncycastle.jce.provider.BouncyCastleProvider
import com.google.android.material.tabs.TabLayout
import com.google.zxing.client.android.Intents
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.R
import com.landario.plusapp.data.AssistedLoginSession
import com.landario.plusapp.data.TOTP
import com.landario.plusapp.push.api.AssistedLoginParams
import com.leinardi.android.speeddial.FabWithLabelView
import java.nio.ByteBuffer
import java.security.Security
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import model.ResultCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import push.PushClient
import sessionview.SessionAdapter
import sessionview.SessionViewModel
import stubs.StubServerRule

/**
 * The sessions screen (tabs, search, closing through MAS) and the TOTP screen (scan, duplicate,
 * delete), through their activities. The database outlives a test, so each test uses its own names.
 */
@RunWith(RobolectricTestRunner::class)
class SessionsAndTotpTest {
    @get:Rule
    val stub = StubServerRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val msisdn = "+46701230008"
    /**
     * A getter rather than a stored value, so the DAO is looked up from the application's database
     * each time it is used.
     */
    private val sessionDao get() = (context as LandarioApplication).database.sessionDao()

    /**
     * Checks the condition before each idle, so a condition that already holds returns at once;
     * otherwise it idles the main looper, sleeps 20 ms and throws "timed out" after 15 seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A login accepted on the phone: stored, then ONGOING once MAS reports its start. Its handle. */
    private fun ongoingSession(username: String): String {
        // Security.addProvider returns -1 and changes nothing when the provider is already
        // installed, so calling this in every test that needs it is harmless.
        Security.addProvider(BouncyCastleProvider())
        stub.activate(msisdn)
        // The returned server record supplies the session handle that the wait below and the
        // caller use.
        val login = stub.server.queueLogin(msisdn, "TOUCH_ACCEPT", "Login", "Log in?", "Bank", username, "web")!!
        // Fetches the push payload the way the phone would after a push, with the auth token that
        // activation left in preferences.
        val payload = PushClient().pollPayload(msisdn, PlusAppPreferences.authToken!!).data!!.attributes
        val params = AssistedLoginParams(payload.sessionHandle!!, payload.username!!, supportDM = payload.supportDM == true)
        // Accepting stores the session; its status reaches ONGOING only later, so the loop below
        // polls the DAO for it.
        TouchAcceptTask(context, payload.challenge.serverMessage, ResultCode.ACCEPT, params).start()
        waitFor { runBlocking { sessionDao.getSessionByHandle(login.sessionHandle)?.status } == "ONGOING" }
        return login.sessionHandle
    }

    /**
     * Inserts a row with handle "<username>-handle", created one minute ago by default (in
     * seconds); closedAt is set only for CLOSED. For example, storedSession("x", "CLOSED") stores
     * "x-handle" with closedAt set to the current second.
     */
    private fun storedSession(username: String, status: String, createdAt: Long = System.currentTimeMillis() / 1000 - 60, challenges: String? = null) = runBlocking {
        sessionDao.insertSession(AssistedLoginSession("$username-handle", username, "web", true, createdAt, status = status,
            closedAt = if (status == "CLOSED") System.currentTimeMillis() / 1000 else null, additionalChallenges = challenges))
    }

    /** The rows of a list, laid out on a tall screen, that hold a view with the given id. */
    private fun rows(list: RecyclerView, id: Int): List<View> {
        // An exact 480 x 4000 px layout makes the RecyclerView bind enough children to hold every
        // row these tests insert; only laid-out children are returned, and children without a view
        // of the given id are dropped.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return list.children.toList().filter { it.findViewById<TextView>(id) != null }
    }

    /** User name -> shown state of the current tab's rows. */
    private fun sessionRows(activity: Activity) = rows(activity.findViewById(R.id.session_view), R.id.username)
        .associate { it.findViewById<TextView>(R.id.username).text.toString() to it.findViewById<TextView>(R.id.status).text.toString() }

    /**
     * onActivity runs the block on the main thread, and use closes the scenario afterwards, even
     * when an assertion in the block fails.
     */
    private fun <A : Activity> use(activityClass: Class<A>, block: (A) -> Unit) =
        ActivityScenario.launch(activityClass).use { scenario -> scenario.onActivity(block) }

    @Test
    fun sessionsLandInTheirTabs() {
        // One session per status: tab 0 should list all three, tab 1 only the ongoing one, and
        // tabs 2 the approved and the closed one.
        ongoingSession("olga")
        storedSession("anna", "APPROVED")
        storedSession("carl", "CLOSED")
        use(SessionsActivity::class.java) { activity ->
            val expected = listOf(setOf("olga", "anna", "carl"), setOf("olga"), setOf("anna", "carl"))
            for ((tab, names) in expected.withIndex()) {
                activity.findViewById<TabLayout>(R.id.sessionTabLayout).getTabAt(tab)!!.select()
                // Rows from other tests remain in the database, so only this test's three names
                // are compared.
                waitFor { sessionRows(activity).keys.filter { it in setOf("olga", "anna", "carl") }.toSet() == names }
            }
            // The loop ends on tab 2, where the closed session's status text is checked.
            assertEquals("Closed", sessionRows(activity)["carl"])
        }
    }

    @Test
    fun searchNarrowsTheList() {
        storedSession("dora", "APPROVED")
        storedSession("doris", "CLOSED")
        storedSession("emil", "APPROVED")
        use(SessionsActivity::class.java) { activity ->
            waitFor { sessionRows(activity).keys.containsAll(listOf("dora", "doris", "emil")) }
            // The search view is found through the window's decor view rather than the activity's
            // content.
            val search = activity.window.decorView.findViewById<View>(R.id.session_search) as SearchView
            // Passing false sets the text without submitting it; "dor" matches both "dora" and
            // "doris" but not "emil".
            search.setQuery("dor", false)
            waitFor { sessionRows(activity).keys.let { "emil" !in it && it.containsAll(listOf("dora", "doris")) } }
        }
    }

    @Test
    fun detailsShowOnlyTheirOwnChallenges() {
        // One challenge string for ida, none for jon, so their detail dialogs should hold one
        // child and no children respectively.
        storedSession("ida", "APPROVED", challenges = "Pet:Cat,")
        storedSession("jon", "APPROVED")
        use(SessionsActivity::class.java) { activity ->
            waitFor { sessionRows(activity).keys.containsAll(listOf("ida", "jon")) }
            fun details(name: String): ViewGroup {
                rows(activity.findViewById(R.id.session_view), R.id.username).first { it.findViewById<TextView>(R.id.username).text == name }.performClick()
                return ShadowDialog.getLatestDialog().findViewById(R.id.additionalChallengesContainer)
            }
            assertEquals(1, details("ida").childCount)
            // The first dialog is closed before the second row is clicked, so getLatestDialog then
            // returns jon's dialog.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_button).performClick()
            assertEquals(0, details("jon").childCount)
        }
    }

    @Test
    fun closingOngoingSessionReachesMasAndRowTurnsClosed() {
        ongoingSession("fred")
        // Because fred is not the first row, the scroll step below is needed to bring his row to
        // position 0.
        storedSession("gus", "APPROVED", createdAt = System.currentTimeMillis() / 1000 + 60) // listed above fred
        use(SessionsActivity::class.java) { activity ->
            waitFor { sessionRows(activity)["fred"] == "Ongoing" }
            // the list scrolled so that fred's row is its first child, then the row swiped to the left,
            // past the two buttons, and Close tapped
            val list = activity.findViewById<RecyclerView>(R.id.session_view)
            // The height of one row; the list is then shrunk to exactly that height, so after the
            // scroll its only child is fred's row.
            val height = rows(list, R.id.username).first().height
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                (list.adapter as SessionAdapter).currentList.indexOfFirst { it.username == "fred" }, 0)
            list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, height)
            val row = list.getChildAt(0)
            assertEquals("fred", row.findViewById<TextView>(R.id.username).text)
            // After each event the list is drawn onto an offscreen bitmap, so its drawing step
            // runs between touches as it would on a device.
            val canvas = Canvas(Bitmap.createBitmap(480, 4000, Bitmap.Config.ARGB_8888))
            val y = row.top + row.height / 2f
            fun touch(action: Int, x: Float) {
                list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
                list.draw(canvas)
            }
            // The swipe starts at x 470 and moves left in 40 px steps (430, 390, … 30), then lifts
            // at 10.
            touch(MotionEvent.ACTION_DOWN, 470f)
            for (x in 430 downTo 10 step 40) touch(MotionEvent.ACTION_MOVE, x.toFloat())
            touch(MotionEvent.ACTION_UP, 10f)
            assertFalse(row.isClickable) // the opened row's tap closes the buttons
            // The Close button's centre is taken as half a button width in from the list's right
            // edge; with an 80 px button width this is x 440.
            val close = 480 - activity.resources.getDimension(R.dimen.m_session_view_button_width) / 2
            touch(MotionEvent.ACTION_DOWN, close)
            touch(MotionEvent.ACTION_UP, close)

            val confirm = ShadowDialog.getLatestDialog()
            assertEquals("Do you want to close the session of fred?", confirm.findViewById<TextView>(R.id.modal_confirm_text).text.toString())
            confirm.findViewById<View>(R.id.confirm_yes_btn).performClick()
            // The row first shows Closing, then Closed once the next events fetch reports the
            // stop.
            waitFor { sessionRows(activity)["fred"] == "Closing" }
            // the stand-in MAS reports the stop on the next fetch
            waitFor { sessionRows(activity)["fred"] == "Closed" }
        }
    }

    @Test
    fun closingSessionNoLongerStoredStillReportsTheEventSent() {
        // The session is made CLOSED and then removed by deleteNonOngoingSessions, so killSession
        // runs for a row that is no longer stored and must still return true.
        val session = runBlocking { sessionDao.getSessionByHandle(ongoingSession("kim"))!! }
        runBlocking { sessionDao.updateSession(session.copy(status = "CLOSED")); sessionDao.deleteNonOngoingSessions() }
        assertTrue(runBlocking { SessionViewModel(sessionDao).killSession(session) })
    }

    @Test
    fun cancelledEventsFetchingEnds() = runBlocking {
        // The task runs in a coroutine on the IO dispatcher; after it reports that it is running,
        // the job is cancelled and has to finish within 5 seconds.
        val task = ScheduledFetchEventsTask.getInstance(SessionViewModel(sessionDao))
        val job = launch(Dispatchers.IO) { task.start() }
        try {
            waitFor { task.isRunning() }
            job.cancel()
            withTimeout(5000) { job.join() }
        } finally {
            // Stopped in finally, so the task is not left running when an earlier step fails.
            task.stop()
        }
    }

    /** HOTP (RFC 4226) of the 30-second step, as an authenticator shows it. */
    private fun code(key: ByteArray, time: Long): String {
        // HMAC-SHA1 over the 8-byte big-endian step number time / 30. Byte 19's low 4 bits pick an
        // offset, the 4 bytes there are read as an int, and the sign bit is masked off. The value
        // is reduced mod 1,000,000, zero-padded and split 3 + 3; for example, 1234567 gives "234
        // 567".
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(time / 30).array())
        val value = ByteBuffer.wrap(hash, hash[19].toInt() and 15, 4).int and 0x7fffffff
        return "%06d".format(value % 1000000).let { it.substring(0, 3) + " " + it.substring(3) }
    }

    private val otpauth = "otpauth://totp/Acme:gina@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Acme"

    /** Scan QR from the speed dial; the scanner (the host's camera) returns [text]. */
    private fun scan(activity: TotpActivity, text: String) {
        // Tapping the scan button starts the scanner for a result; the test takes that started
        // intent and answers it with RESULT_OK and the given text in Intents.Scan.RESULT.
        activity.findViewById<FabWithLabelView>(R.id.fabScanQR).fab.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
    }

    private fun totpRows(activity: TotpActivity) = rows(activity.findViewById(R.id.totpListView), R.id.totpLabel)

    /**
     * Returns null when no toast was shown or when the toast's view has no toast_message text.
     */
    private fun latestToast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_message)?.text?.toString()

    /** An empty account list (accounts of earlier tests are sealed with their key), then one scan. */
    private fun withScannedAccount(block: (TotpActivity, View) -> Unit) {
        // Observing the search with "" delivers every stored account; the test waits for the first
        // delivery, then deletes each one.
        val totpDao = (context as LandarioApplication).database.totpDao()
        var stored: List<TOTP>? = null
        totpDao.searchTotps("").observeForever { stored = it }
        waitFor { stored != null }
        runBlocking { stored!!.forEach { totpDao.deleteTotp(it) } }
        // A key part is generated before the activity starts.
        KeyStore(context).generateKeyPart()
        use(TotpActivity::class.java) { activity ->
            waitFor { ViewModelProvider(activity)[TotpViewModel::class.java].totps.value?.isEmpty() == true }
            scan(activity, otpauth)
            waitFor { totpRows(activity).size == 1 }
            block(activity, totpRows(activity)[0])
        }
    }

    @Test
    fun scannedAccountShowsIssuerLabelAndCode() = withScannedAccount { _, row ->
        assertEquals("gina@example.com (Acme)", row.findViewById<TextView>(R.id.totpLabel).text.toString())
        // The expected key is built byte by byte here, and the shown code is compared with the
        // codes for both this and the previous 30-second step, so a step change between rendering
        // and checking still passes.
        val key = "Hello!".toByteArray() + byteArrayOf(0xDE.toByte(), 0xAD.toByte(), 0xBE.toByte(), 0xEF.toByte())
        val now = System.currentTimeMillis() / 1000
        assertTrue(row.findViewById<TextView>(R.id.totpValue).text.toString() in setOf(code(key, now), code(key, now - 30)))
    }

    @Test
    fun duplicateAndNonOtpauthScansRefused() = withScannedAccount { activity, _ ->
        scan(activity, otpauth)
        // Scanning the same text again is refused with a toast, and a text that is not an otpauth
        // URI gets a different toast; the account count stays at 1.
        waitFor { latestToast() == "This account is already added." }
        scan(activity, "https://example.com")
        waitFor { latestToast() == "The QR code could not be read." }
        assertEquals(1, totpRows(activity).size)
    }

    @Test
    fun deleteAfterConfirmationRemovesAccount() = withScannedAccount { activity, row ->
        row.performClick()
        // The popup's content view either contains the list or is the list itself, so both cases
        // are handled.
        val menu = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<ListView>(android.R.id.list)
            ?: (shadowOf(activity.application).latestPopupWindow.contentView as ListView)
        // The first menu item is clicked; the confirmation it opens should name the account, and
        // confirming should leave the list empty.
        menu.performItemClick(null, 0, 0)
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("Remove Acme (gina@example.com)?", confirm.findViewById<TextView>(R.id.modal_confirm_text).text.toString())
        confirm.findViewById<View>(R.id.confirm_yes_btn).performClick()
        waitFor { totpRows(activity).isEmpty() }
    }
}
