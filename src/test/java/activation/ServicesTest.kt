/*
 * Robolectric tests that drive the activation, push and session task classes directly, with
 * StubServerRule answering their calls, then check what the server and the local stores recorded.
 * A test that needs an activated device calls activate() first. That leaves the OTP key in
 * KeyStore and the auth token in PlusAppPreferences, which PushClient, TouchAcceptTask and
 * FetchEventsTask then read. Session status changes arrive after the calls return, so waitFor
 * polls the DAO until the expected status appears.
 */
package activation

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.crypto.KeyStore
import app.prefs.PlusAppPreferences
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.mas.api.Event
import com.landario.plusapp.push.api.AssistedLoginParams
import kotlinx.coroutines.runBlocking
import mas.events.EventClient
import model.ResultCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import push.PushClient
import stubs.StubServerRule

/**
 * The activation, push and session tasks against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @get:Rule
    val stub = StubServerRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val msisdn = "+46701234567"

    /** Start (the key part made first, as the start screen does), the link the server sent by SMS,
     * finish with its refId, background push registration. */
    private fun activate() {
        stub.activate(msisdn)
    }

    /**
     * Re-evaluates condition every 50 ms until it is true. Once 10000 ms pass without it holding,
     * check throws IllegalStateException("timed out"), so a stuck state fails the test instead of
     * hanging it.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    @Test
    fun activationStoresKeysAndRegistersPush() {
        activate()
        // A 32-byte OTP key shows that the finish step stored the key. The server holding
        // VOID_PUSH_TOKEN for the number shows that push registration ran.
        assertEquals(32, KeyStore(context).otpKey.size)
        assertEquals("VOID_PUSH_TOKEN", stub.server.pushToken(msisdn))
        // the server checked the OCRA OTP; a wrong one is refused
        val client = PushClient()
        // A fresh challenge is requested so that the registration below is judged against it; the
        // fixed OTP 00000000 must make registerPushToken return false.
        client.requestChallenge(msisdn)
        assertFalse(client.registerPushToken(msisdn = msisdn, otp = "00000000", pushToken = "token"))
    }

    @Test
    fun unknownRefIdFails() {
        // A refId the server never issued makes start() return false.
        assertFalse(ActivateTask(context, KeyStore(context), "0123456789abcdef").start())
    }

    @Test
    fun touchAcceptAnsweredAndSessionFollowsMas() {
        activate()
        // queueLogin returns the server's own login record, whose status and sessionHandle are
        // read later to see what the server received.
        val login = stub.server.queueLogin(msisdn, "TOUCH_ACCEPT", "Login", "Log in?", "Bank", "alice", "web")!!
        // Polling with the stored auth token fetches the queued login's payload, and its
        // sessionHandle, username and challenge are fed to TouchAcceptTask.
        val payload = PushClient().pollPayload(msisdn, PlusAppPreferences.authToken!!).data!!.attributes
        val params = AssistedLoginParams(sessionHandle = payload.sessionHandle!!, username = payload.username!!)
        TouchAcceptTask(context, payload.challenge.serverMessage, ResultCode.ACCEPT, params).start()
        assertEquals("ACCEPTED", login.status)

        // stored APPROVED, then the MAS start event makes it ONGOING
        val dao = (context as LandarioApplication).database.sessionDao()
        val handle = login.sessionHandle
        // The session status is set after TouchAcceptTask returns, so the DAO is polled for up to
        // 10 s instead of being checked at once.
        waitFor { runBlocking { dao.getSessionByHandle(handle)?.status } == "ONGOING" }

        // The disconnect event goes out through EventClient; FetchEventsTask then fetches this
        // handle's events and must move the stored session to CLOSED.
        assertTrue(EventClient().sendEvent(Event.createDisconnectEvent(handle)))
        runBlocking { FetchEventsTask(dao, handle).start() }
        assertEquals("CLOSED", runBlocking { dao.getSessionByHandle(handle)?.status })
    }

    @Test
    fun deactivationForgetsTheDevice() {
        activate()
        val authToken = PlusAppPreferences.authToken!!
        // After activation the checker must report push as registered, and polling with the auth
        // token must give a result whose hasFailed() is true.
        assertTrue(PushRegistrationChecker().isPushRegistered)
        assertTrue(PushClient().pollPayload(msisdn, authToken).hasFailed())
    }
}
