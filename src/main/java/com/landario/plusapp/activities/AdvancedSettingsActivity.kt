/*
 * Hosts the advanced settings screen inside the app theme and finishes when that screen asks to
 * navigate back.
 */
package com.landario.plusapp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import app.ui.advancedsettings.AdvancedSettingsScreen
import app.ui.theme.PlusAppTheme

class AdvancedSettingsActivity : ComponentActivity() {

    @Composable
    private fun AdvancedSettingsPage() {
        PlusAppTheme {
            AdvancedSettingsContent()
        }
    }

    @Composable
    private fun AdvancedSettingsContent() {
        AdvancedSettingsScreen(
            onNavigateBack = { closeActivity() }
        )
    }

    private fun closeActivity() {
        finish()
    }

    /**
     * No intent extras or saved state are read here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AdvancedSettingsPage()
        }
    }
}
