/*
 * Hosts the Compose settings screen inside the app theme. onCreate sets the content, and the
 * screen's back callback, passed as a function reference, finishes the activity.
 */
package com.landario.plusapp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import app.ui.advancedsettings.SettingsScreen
import app.ui.theme.PlusAppTheme

class SettingsActivity : ComponentActivity() {
    @Composable
    private fun composeSettings() {
        PlusAppTheme { composeSettingsScreen() }
    }

    @Composable
    private fun composeSettingsScreen() {
        SettingsScreen(
            onNavigateBack = ::finishActivity
        )
    }

    private fun finishActivity() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { composeSettings() }
    }
}
