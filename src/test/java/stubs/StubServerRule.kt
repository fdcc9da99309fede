package stubs

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.prefs.PlusAppPreferences
import org.junit.rules.ExternalResource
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

    override fun after() {
        server.stop()
    }
}
