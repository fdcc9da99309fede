/*
 * Shows an OTP carried in the launching intent on a Compose screen. The title and OTP are read,
 * only the first line of the OTP is kept, and only the title is logged. The screen is rendered,
 * notification 1 is cancelled, and then the extras are cleared.
 */
package com.landario.plusapp.activities

import activation2.OtpShowPlusScreen
import android.app.NotificationManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.logging.Logger
import app.plusapp.intents.PlusAppIntentExtras
import app.ui.theme.PlusAppTheme

class OtpShowPlusActivity : ComponentActivity() {
    /**
     * Keeps text before the first newline. For example, "123456\nValid 5 minutes" becomes
     * "123456". Null, or text with no newline, is returned unchanged.
     */
    private fun extractOtp(smsMessage: String?): String? {
        return if (smsMessage != null && smsMessage.contains("\n")) {
            smsMessage.substring(0, smsMessage.indexOf('\n'))
        } else {
            smsMessage
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = PlusAppIntentExtras.getSmsTitle(intent)
        val otp = PlusAppIntentExtras.getPlainTextOtp(intent)
        val extractedOtp = if (otp != null) extractOtp(otp) else null
        Logger.logInfo(LOG_ID, "Plus OTP title: $title")

        setContent {
            PlusAppTheme {
                OtpShowPlusScreen(
                    title = title,
                    otp = extractedOtp,
                    onClose = { cancelAndFinish() },
                )
            }
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(1)

        // The values were already copied into locals captured by the composition, so clearing the
        // extras does not affect the screen.
        PlusAppIntentExtras.clearExtras(intent)
    }

    private fun cancelAndFinish() {
        // Result code -2 marks a close through onClose.
        setResult(-2)
        finish()
    }

    companion object {
        private val LOG_ID: String = OtpShowPlusActivity::class.java.name
    }
}
