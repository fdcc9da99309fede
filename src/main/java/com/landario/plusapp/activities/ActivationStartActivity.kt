/*
 * Presents the first activation screen and returns to the caller once the user starts activation
 * or activation is already complete. Starting records the fact in preferences and sets RESULT_OK.
 * onResume ends the screen with the same code if the stored status is ACTIVATED.
 */
package com.landario.plusapp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import app.core.ActivationState
import app.logging.Logger
import app.prefs.PlusAppPreferences
import activation2.ActivationStartScreen
import app.ui.theme.PlusAppTheme

class ActivationStartActivity : ComponentActivity() {

    companion object {
        private val LOG_ID = ActivationStartActivity::class.java.name
    }

    /**
     * This path and the onResume check both return RESULT_OK, so the code alone does not tell the
     * caller which of them ran.
     */
    private fun onActivationStarted() {
        Logger.log(LOG_ID, "onActivationStarted()")
        PlusAppPreferences.markActivationStarted()
        setResult(RESULT_OK)
        finish()
    }

    @Composable
    private fun StartScreen() {
        PlusAppTheme {
            StartContent()
        }
    }

    @Composable
    private fun StartContent() {
        ActivationStartScreen(
            onActivated = { onStartRequested() }
        )
    }

    private fun onStartRequested() {
        onActivationStarted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(LOG_ID, "onCreated()")
        super.onCreate(savedInstanceState)
        PlusAppPreferences.setShowEnvironmentConfig(true)
        setContent {
            StartScreen()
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
