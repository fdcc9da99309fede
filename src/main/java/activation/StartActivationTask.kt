/*
 * Asks the activation server to start activating the given number in the device's language, and
 * remembers the number only when the server accepts.
 */
package activation

import android.content.pm.PackageInfo
import app.logging.Logger
import java.util.Locale
import app.prefs.PlusAppPreferences
import app.network.ActivationClient

class StartActivationTask(private val packageInfo: PackageInfo?, private val msisdn: String) {

    /**
     * Starts activation task.
     */
    fun start(): Boolean {
        Logger.i(LOG_ID, "Start activation task for msisdn: $msisdn")
        var success = false
        val activationClient = ActivationClient()
        activationClient.packageInfo = packageInfo
        // Only the language code is sent, without a country part.
        val language = Locale.getDefault().language
        success = activationClient.startActivation(msisdn, language)
        if (success) {
            Logger.i(LOG_ID, "Activation start successfully")
            // A failed attempt leaves any previously stored number untouched.
            PlusAppPreferences.msisdn = msisdn
        } else {
            Logger.i(LOG_ID, "Activation start failed")
        }
        return success
    }

    companion object {
        private val LOG_ID = StartActivationTask::class.java.name
    }
}
