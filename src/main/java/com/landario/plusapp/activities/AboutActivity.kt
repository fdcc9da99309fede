/*
 * Shows the about screen with the app's version label and closes when the screen's back action
 * fires. onCreate builds the label once, before composition, and passes it through the themed
 * wrapper into AboutScreen.
 */
package com.landario.plusapp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import com.landario.plusapp.R
import activation2.AboutScreen
import app.telephony.PackageUtils
import app.ui.theme.PlusAppTheme

class AboutActivity : ComponentActivity() {

    @Composable
    private fun AboutPage(version: String) {
        PlusAppTheme {
            AboutContent(version)
        }
    }

    @Composable
    private fun AboutContent(version: String) {
        AboutScreen(
            versionText = version,
            onBackPressed = { closeActivity() }
        )
    }

    private fun closeActivity() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val packageInfo = PackageUtils.getPackageInfo(this)
        // If the package info cannot be read or has no versionName, the localized unknown text is
        // used instead, so the label is never built from null.
        val version = packageInfo?.versionName ?: getString(R.string.Info_Unknown)
        val versionString = getString(R.string.General_Version).format(version)
        setContent {
            AboutPage(versionString)
        }
    }
}
