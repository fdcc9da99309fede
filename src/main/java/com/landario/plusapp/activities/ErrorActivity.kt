/*
 * Displays an error title and message taken from the launching intent and closes when the screen's
 * close action fires. The extras are read by the keys errorTitle and errorMessage; either may be
 * null and is passed through as is. The vibration helper is called after the content is set.
 */
package com.landario.plusapp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import activation2.ErrorScreen
import app.telephony.VibrationHelper
import app.ui.theme.PlusAppTheme

class ErrorActivity : ComponentActivity() {

    @Composable
    private fun ErrorPage(errorTitle: String?, errorMessage: String?) {
        PlusAppTheme {
            ErrorContent(errorTitle, errorMessage)
        }
    }

    @Composable
    private fun ErrorContent(errorTitle: String?, errorMessage: String?) {
        ErrorScreen(
            title = errorTitle,
            message = errorMessage,
            onClose = { closeActivity() }
        )
    }

    private fun closeActivity() {
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val errorTitle = intent.getStringExtra("errorTitle")
        val errorMessage = intent.getStringExtra("errorMessage")
        setContent {
            ErrorPage(errorTitle, errorMessage)
        }
        // This runs on every creation, including recreation after a configuration change, because
        // onCreate does not check savedInstanceState.
        VibrationHelper.vibrateIfNotSilent(this)
    }

}
