package com.landario.plusapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import activation.TouchAcceptTask
import app.logging.Logger
import app.plusapp.intents.PlusAppIntentExtras
import com.landario.plusapp.push.api.AssistedLoginParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.ResultCode

/**
 * Answers a touch accept request from the Accept/Reject buttons of its notification (id 42).
 */
class NotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Logger.info(LOG_ID, "onReceive: ${intent.action}")
        val serverMessage = intent.getStringExtra("challenge.serverMessage") ?: ""
        // Only an accept records a session, so a reject sends no assisted login params.
        val task = when (intent.action) {
            "ACCEPT_TOUCH_FROM_NOTIFICATION" -> TouchAcceptTask(
                context.applicationContext, serverMessage, ResultCode.ACCEPT,
                PlusAppIntentExtras.getAssistedLoginParams(intent) ?: AssistedLoginParams()
            )
            "REJECT_TOUCH_FROM_NOTIFICATION" -> TouchAcceptTask(context.applicationContext, serverMessage, ResultCode.REJECT)
            else -> null
        }
        if (task != null) {
            // The answer goes to the push server, off the main thread.
            val pendingResult = goAsync()
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    task.start()
                } finally {
                    pendingResult.finish()
                }
            }
        }
        NotificationManagerCompat.from(context).cancel(42)
    }

    companion object {
        private val LOG_ID = NotificationActionReceiver::class.java.name
    }
}
