/*
 * Runs the app's push, link and SMS entry points against StubServerRule. A push message makes
 * LandarioFcmListenerService fetch the payload; TOUCH_ACCEPT shows notification 42 with action
 * buttons, and PUSH_OTP starts OtpShowPlusActivity with the decrypted code. A link built from an
 * altered payload is given straight to HandlePayloadAndLinkWorker to check the decryption error
 * path. SMS retriever broadcasts check that only the activation link starts activation. setUp
 * resets the process-wide flag, installs the crypto provider and puts in a synchronous test
 * WorkManager before any test queues work.
 */
package com.landario.plusapp.service

import app.events.ActiveFlag
import activation.StartActivationTask
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.link.PlusAppLink
import app.link.WorkRequests
import app.plusapp.intents.PlusAppIntentExtras
import app.prefs.PlusAppPreferences
import com.android.internal.org.bouncycastle.jce.provider.BouncyCastleProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.messaging.RemoteMessage
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.R
import com.landario.plusapp.activities.OtpShowPlusActivity
import com.landario.plusapp.activities.PlusAppMainActivity
import com.landario.plusapp.push.LandarioFcmListenerService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import push.PushClient
import stubs.StubServerRule
import java.security.Security

/**
 * Payloads, links and tokens through the app's messaging service, workers and receivers, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class PayloadAndLinkTest {
    @get:Rule
    val stub = StubServerRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val msisdn = "+46701234567"
    /**
     * Lazy, so the notification manager's shadow is taken on first use inside a test.
     */
    private val notifications by lazy { shadowOf(context.getSystemService(NotificationManager::class.java)) }

    @Before
    fun setUp() {
        ActiveFlag.deactivate() // a process-wide flag: an earlier test's unanswered request may have left it set
        Security.addProvider(BouncyCastleProvider())
        // With a SynchronousExecutor, queued work runs on the thread that enqueues it.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    /** As the start screen does it: key part, start, then finish with the refId the server sent. */
    private fun activate() {
        stub.activate(msisdn)
        PlusAppPreferences.setPolicyAcceptedVersionCode(90)
    }

    /**
     * Like the other tests' loop: it idles the main looper every 50 ms and fails after 10 seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** A push message arrives: the messaging service fetches the payload once. */
    private fun pushArrives() =
        Robolectric.setupService(LandarioFcmListenerService::class.java).onMessageReceived(RemoteMessage(Bundle()))

    private fun touchAcceptNotification(): Notification {
        pushArrives()
        // Waits for the notification with id 42 to be posted, then returns it.
        waitFor { notifications.getNotification(42) != null }
        return notifications.getNotification(42)
    }

    /**
     * single() fails unless exactly one action has the given string resource as its title.
     */
    private fun Notification.action(title: Int) =
        actions.single { it.title.toString() == context.getString(title) }.actionIntent

    @Test
    fun touchAcceptInBackgroundIsAnsweredFromTheNotification() {
        activate()
        val accepted = stub.server.queueLogin(msisdn, "TOUCH_ACCEPT", "Login", "Log in?", "Bank", "alice", "web")!!
        val first = touchAcceptNotification()
        // Two actions, Accept and Reject.
        assertEquals(2, first.actions.size)
        first.action(R.string.General_ButtonTitle_Accept).send()
        // Sending Accept must update the server's record, store the session in the DAO and remove
        // notification 42.
        waitFor { accepted.status == "ACCEPTED" }
        val dao = (context as LandarioApplication).database.sessionDao()
        waitFor { runBlocking { dao.getSessionByHandle(accepted.sessionHandle) } != null }
        assertNull(notifications.getNotification(42))

        val rejected = stub.server.queueLogin(msisdn, "TOUCH_ACCEPT", "Login", "Log in?", "Bank", "bob", "web")!!
        touchAcceptNotification().action(R.string.General_ButtonTitle_Reject).send()
        waitFor { rejected.status == "REJECTED" }
    }

    @Test
    fun pushOtpIsDecryptedAndShown() {
        activate()
        // With the app marked as in the foreground, this push is expected to start
        // OtpShowPlusActivity, carrying the plain OTP in its extras.
        PlusAppPreferences.setForeground(true)
        val login = stub.server.queueLogin(msisdn, "PUSH_OTP", "Your code", null, null, null, null)!!
        pushArrives()
        var started: Intent? = null
        waitFor { shadowOf(context as LandarioApplication).nextStartedActivity?.also { started = it } != null }
        assertEquals(OtpShowPlusActivity::class.java.name, started!!.component!!.className)
        assertEquals(login.otp, PlusAppIntentExtras.getPlainTextOtp(started!!))
    }

    @Test
    fun tamperedPushOtpShowsAnError() {
        activate()
        PlusAppPreferences.setForeground(true)
        stub.server.queueLogin(msisdn, "PUSH_OTP", "Your code", null, null, null, null)!!
        // Fetches the payload directly, without the messaging service, so its text can be altered
        // before it is used.
        val attributes = PushClient().pollPayload(msisdn, PlusAppPreferences.authToken!!).data!!.attributes
        // another counter: the whole key stream differs
        val tampered = attributes.challenge.serverMessage.replace(Regex("\"iv\":(\\d+)")) {
            "\"iv\":" + (it.groupValues[1].toLong() + 1)
        }
        // The altered message becomes a link, and the link work's input data is given to a test
        // worker whose doWork runs on this thread.
        val work = WorkRequests.buildLinkWork(PlusAppLink.buildUri(tampered, "Your code", ""))
        val worker = TestListenableWorkerBuilder<HandlePayloadAndLinkWorker>(context)
            .setInputData(work.workSpec.input).build()
        // The worker still succeeds; the failure shows as PlusAppMainActivity being started with
        // the decryption error message.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        val started = shadowOf(context as LandarioApplication).nextStartedActivity
        assertEquals(PlusAppMainActivity::class.java.name, started.component!!.className)
        assertEquals(context.getString(R.string.General_Error_DecryptionFailed), PlusAppIntentExtras.getErrorMessage(started))
    }

    private fun smsRetrieved(message: String) = context.sendBroadcast(
        Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message)
    )

    @Test
    fun activationSmsStartsTheActivation() {
        // Starting activation makes the server send an SMS; the test keeps only the part that
        // starts at the app's link scheme.
        StartActivationTask(null, msisdn).start()
        val sms = stub.server.sms(msisdn)!!.let { it.substring(it.indexOf("acmeauth://")) }
        val app = shadowOf(context as LandarioApplication)

        // An SMS without the link must not start any activity; the test idles and waits half a
        // second before checking.
        smsRetrieved("Your login code is 123456")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        assertNull(app.nextStartedActivity)

        // The real SMS must start PlusAppMainActivity with the refId that PlusAppLink parses from
        // the same text.
        smsRetrieved(sms)
        var started: Intent? = null
        waitFor { app.nextStartedActivity?.also { started = it } != null }
        assertEquals(PlusAppMainActivity::class.java.name, started!!.component!!.className)
        assertEquals(PlusAppLink(sms).refId, PlusAppIntentExtras.getRefId(started!!))
    }

    @Test
    fun newTokenIsRegistered() {
        activate()
        // The new token has to reach the server for this number.
        Robolectric.setupService(LandarioFcmListenerService::class.java).onNewToken("token-2")
        waitFor { stub.server.pushToken(msisdn) == "token-2" }
    }
}
