/*
 * Handles SMS Retriever broadcasts by reading the status from the intent extras, and on success
 * hands qualifying messages to WorkManager as background work. Any other action is ignored. A
 * missing or unreadable status ends handling silently after logging. Timeouts and other status
 * codes are only logged, and only messages that start with one of three fixed link prefixes are
 * enqueued.
 */
package com.landario.plusapp.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.work.WorkManager
import app.logging.Logger
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import app.link.WorkRequests

class SmsReceiver : BroadcastReceiver() {
    companion object {
        private val LOG_ID = SmsReceiver::class.java.name
    }

    /**
     * On API 33 and later the typed getParcelable is used. Older releases read the untyped extra
     * and cast it. Any exception, such as a failed cast, is logged and turned into null, so
     * onReceive returns without acting.
     */
    private fun extractStatus(extras: Bundle?): Status? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras?.getParcelable(
                    SmsRetriever.EXTRA_STATUS,
                    Status::class.java
                )
            } else {
                extras?.get(SmsRetriever.EXTRA_STATUS) as Status?
            }
        } catch (e: Exception) {
            Logger.error(LOG_ID, "SMS retriever API failed to handle SMS.", e)
            null
        }
    }


    override fun onReceive(context: Context, intent: Intent) {
        Logger.info(LOG_ID, "onReceive")
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // A null status returns here before any status code is read.
            val status: Status = extractStatus(extras) ?: return
            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get SMS message contents.
                    val message = extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                    Logger.info(LOG_ID, "SMS retriever received message.")
                    // A success without a message body, or a body with any other prefix, is
                    // dropped without being logged.
                    if (message != null) {
                        if (message.startsWith("acmeauth.example://")
                            || message.startsWith("acmeauth://")
                            || message.startsWith("https://plus.acmeauth.example/app")) {
                            // Each qualifying message is enqueued as its own request, so a
                            // repeated SMS produces duplicate work.
                            WorkManager.getInstance(context)
                                .enqueue(WorkRequests.buildSmsWork(message))
                        }
                    }
                }
                CommonStatusCodes.TIMEOUT -> {
                    // Waiting for SMS timed out
                    Logger.info(LOG_ID, "Waiting for SMS timed out.")
                }
                else -> Logger.info(
                    LOG_ID,
                    "SMS retriever received status code: " + status.statusCode
                )
            }
        }
    }
}
