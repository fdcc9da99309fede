/*
 * Shows the login step of activation for the stored phone number and waits for activation to
 * finish elsewhere. onCreate starts SMS retrieval and renders the number. onResume closes the
 * screen with RESULT_OK once the stored status reads ACTIVATED, so returning to this screen after
 * activation ends the step. Cancelling calls clearAll on the preferences before returning the same
 * RESULT_OK.
 */
package com.landario.plusapp.activities

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import com.google.android.gms.auth.api.phone.SmsRetriever
import app.core.ActivationState
import app.logging.Logger
import app.prefs.PlusAppPreferences
import activation2.ActivationLoginScreen
import app.ui.theme.PlusAppTheme

class ActivationLoginActivity : ComponentActivity() {

    companion object {
        private val LOG_ID = ActivationLoginActivity::class.java.name
    }

    private fun cancelActivation() {
        PlusAppPreferences.clearAll()
        setResult(RESULT_OK)
        finish()
    }

    @Composable
    private fun LoginScreen(rawMsisdn: String) {
        PlusAppTheme {
            LoginContent(rawMsisdn)
        }
    }

    @Composable
    private fun LoginContent(rawMsisdn: String) {
        ActivationLoginScreen(
            msisdn = rawMsisdn,
            onActivationCancel = { onCancelRequested() }
        )
    }

    private fun onCancelRequested() {
        cancelActivation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(LOG_ID, "onCreate()")
        super.onCreate(savedInstanceState)
        PlusAppPreferences.setShowEnvironmentConfig(false)
        // Retrieval is started before the content is set, and the Task it returns is not observed.
        // A matching SMS arrives by broadcast rather than through this activity.
        SmsRetriever.getClient(this).startSmsRetriever()
        // A missing number becomes the empty string, so the formatter and the screen get that
        // instead of null.
        val rawMsisdn = PlusAppPreferences.msisdn.orEmpty()
        // The number is formatted using Swedish ("SE") region rules; one the formatter cannot
        // parse (it returns null) is shown as stored.
        val formattedMsisdn = PhoneNumberUtils.formatNumber(rawMsisdn, "SE") ?: rawMsisdn
        setContent {
            LoginScreen(formattedMsisdn)
        }
    }

    override fun onResume() {
        Logger.log(LOG_ID, "onResume()")
        super.onResume()
        if (ActivationState.ACTIVATED == PlusAppPreferences.getPlusAppStatus()) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
