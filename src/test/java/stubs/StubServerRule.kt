package stubs

import activation.ActivateTask
import activation.StartActivationTask
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.crypto.KeyStore
import app.link.PlusAppLink
import app.prefs.PlusAppPreferences
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Starts the stand-in server (stubs/server) on a free loopback port for each test and points the
 * app's settings (pasBaseUri, pushBaseUri, masBaseUri) at it; stops it after the test.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer
        private set

    override fun before() {
        server = StubServer.start(0)
        PlusAppPreferences.init(ApplicationProvider.getApplicationContext<Context>())
        PlusAppPreferences.pasBaseUri = server.baseUrl() + "/pas"
        PlusAppPreferences.pushBaseUri = server.baseUrl() + "/push"
        PlusAppPreferences.masBaseUri = server.baseUrl() + "/mas"
    }

    /** Activates the app for [msisdn] as the activation screens do (the key part, start, finish with the
     * refId of the SMS the server sent) and waits for the background push registration. */
    fun activate(msisdn: String) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        KeyStore(context).generateKeyPart()
        check(StartActivationTask(null, msisdn).start())
        check(ActivateTask(context, KeyStore(context), PlusAppLink(server.sms(msisdn)).refId!!).start())
        val end = System.currentTimeMillis() + 10000
        while (!PlusAppPreferences.isPushRegistered()) {
            check(System.currentTimeMillis() < end) { "push registration timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    override fun after() {
        server.stop()
    }
}
