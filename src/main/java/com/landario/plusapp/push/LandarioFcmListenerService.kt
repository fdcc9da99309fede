package com.landario.plusapp.push

import app.core.ActivationState
import app.logging.Logger
import app.events.ActiveFlag
import app.prefs.PlusAppPreferences
import activation.FetchPayloadTask
import activation.PushRegistrar
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Service Listener for Push
 *
 *
 * Extends FirebaseMessagingService and provides a way of fetching push data from the server and registering a new push token.
 */
class LandarioFcmListenerService : FirebaseMessagingService() {

    init {
        Logger.log(LOG_ID, "init()")
    }

    override fun onCreate() {
        Logger.log(LOG_ID, "onCreate()")
        super.onCreate()
        // Preferences must be initialized here, before onNewToken reads the activation status.
        PlusAppPreferences.init(this)
    }

    /**
     * Fetches push data from the server when a push message is received.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        Logger.log(LOG_ID, "onMessageReceived()")
        // The fetch runs on the IO dispatcher, off the main thread, in a new scope not tied to
        // this service.
        CoroutineScope(Dispatchers.IO).launch {
            // The message content is never read; a push only triggers a fetch, and while the flag
            // is set it is dropped.
            if(ActiveFlag.active) {
                Logger.log(LOG_ID, "Fetching payload is paused, ignoring message.")
            } else {
                val fetchPayloadTask = FetchPayloadTask()
                fetchPayloadTask.fetchPayloadOnce(applicationContext)
            }

        }
    }

    /**
     * Re-register for Push when a new token is created.
     */
    override fun onNewToken(token: String) {
        Logger.log(LOG_ID, "onNewToken()")
       // Only an activated app stores and registers the new token; otherwise the token is
       // discarded.
       if(ActivationState.ACTIVATED == PlusAppPreferences.getPlusAppStatus()) {
            PlusAppPreferences.setRegistrationId(token)
            val pushRegistrar = PushRegistrar(this)
            CoroutineScope(Dispatchers.IO).launch {
                pushRegistrar.registerForPush()
            }
        }
    }

    companion object {
        private val LOG_ID = LandarioFcmListenerService::class.java.name
    }
}
