/*
 * Displays the final activation step with the one-time code, reference id and activation URL read
 * from the launching intent, and reports the user's choice back to the caller as a result code.
 * The screen's callback flows through onFinishChoice into one of two finish helpers, and each
 * helper sets a result before calling finish(). The system back gesture is sent to the -2 path by
 * a callback registered in onCreate.
 */
package com.landario.plusapp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import app.plusapp.intents.PlusAppIntentExtras
import app.prefs.PlusAppPreferences
import activation2.ActivationFinishScreen
import app.ui.theme.PlusAppTheme

class ActivationFinishActivity : ComponentActivity() {

    private fun finishFailed() {
        setResult(-4711)
        finish()
    }

    private fun finishCancelled() {
        setResult(-2)
        finish()
    }

    @Composable
    private fun FinishScreen(
        plainTextOtp: String?,
        refId: String?,
        activationUrl: String?
    ) {
        PlusAppTheme {
            FinishContent(plainTextOtp, refId, activationUrl)
        }
    }

    @Composable
    private fun FinishContent(
        plainTextOtp: String?,
        refId: String?,
        activationUrl: String?
    ) {
        ActivationFinishScreen(
            activationPin = plainTextOtp,
            refId = refId,
            activationUrl = activationUrl,
            onActivationResult = { success ->
                onFinishChoice(success)
            }
        )
    }

    /**
     * A true result from the screen sets -2 and a false one sets -4711; both end the activity.
     */
    private fun onFinishChoice(success: Boolean) {
        if (success) finishCancelled() else finishFailed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlusAppPreferences.setShowEnvironmentConfig(true)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishCancelled()
            }
        })
        // Each value may be null when its extra is absent, and it is passed to the screen
        // unchanged.
        val plainTextOtp = PlusAppIntentExtras.getPlainTextOtp(intent)
        val refId = PlusAppIntentExtras.getRefId(intent)
        val activationUrl = PlusAppIntentExtras.getActivationUrl(intent)
        setContent {
            FinishScreen(plainTextOtp, refId, activationUrl)
        }
    }
}
