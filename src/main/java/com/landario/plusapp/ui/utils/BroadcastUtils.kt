/*
 * Builds a BroadcastReceiver that forwards every delivery to the caller's lambda and registers it
 * for the given actions. The defaults are the SIM state change and airplane mode actions.
 */
package com.landario.plusapp.ui.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

class BroadcastUtils {
    companion object {
        private val defaultActions = listOf(
            "android.intent.action.SIM_STATE_CHANGED",
            "android.intent.action.AIRPLANE_MODE"
        )

        fun getDefaultActions(): List<String> {
            return defaultActions
        }

        fun registerBroadcastReceiver(
            context:Context,
            actions: List<String>,
            onReceive: (context: Context, intent: Intent) -> Unit
        ): BroadcastReceiver {

            val receiver =
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        onReceive(context,intent)
                    }
                }
            // An empty actions list leaves the filter with no actions, so the receiver matches
            // nothing.
            val filter = IntentFilter()
            for (action in actions)
                filter.addAction(action)

            // From API 33 a flag must be given. RECEIVER_NOT_EXPORTED keeps out broadcasts from
            // other apps while system broadcasts still arrive.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter)
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag")
                context.registerReceiver(
                    receiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
                )
            }
            // The caller owns the returned receiver and must unregister it with the same context.
            return receiver
        }
    }
}
