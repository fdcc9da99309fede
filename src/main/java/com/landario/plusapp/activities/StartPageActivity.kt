/*
 * Start screen that shows the app version and, on each resume where checkSim passes, checks the
 * activation state, starts a background payload fetch and reopens the screens for some pending
 * notifications. onCreate builds the version label once and hands it to Compose. onResume and
 * onPause work as a pair around eventsTask and eventsJob: onResume creates at most one task and
 * launches it on the IO dispatcher, while onPause stops and clears it so that the next resume
 * starts a new one. If the stored status is not activated, the activity returns RESULT_OK and
 * finishes.
 */
package com.landario.plusapp.activities

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import com.landario.plusapp.R
import app.logging.Logger
import app.core.ActivationState
import app.prefs.PlusAppPreferences
import app.telephony.NotificationAvailabilityChecker
import app.telephony.PackageUtils
import activation.FetchPayloadTask
import activation2.StartPageScreen
import app.ui.theme.PlusAppTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StartPageActivity : PlusAppBaseActivity() {

    private var eventsTask: FetchPayloadTask? = null
    private var eventsJob: Job? = null

    private fun shouldFetchEvents(): Boolean {
        // Both checks must pass; getNetworkAvailable comes from the base activity.
        return isActivated() && getNetworkAvailable()
    }

    private fun isActivated(): Boolean {
        // Only a stored pushApiVersion of exactly 2 counts here; any other value turns the fetch
        // off.
        return 2 == PlusAppPreferences.pushApiVersion
    }

    @Composable
    private fun composeVersionContent(versionWithLabel: String) {
        PlusAppTheme { composeVersionText(versionWithLabel) }
    }

    @Composable
    private fun composeVersionText(versionWithLabel: String) {
        StartPageScreen(
            versionWithLabel,
        )
    }

    private fun <T> forwardNotification(activityClass: Class<T>, nf: Notification) {
        val intent = Intent(applicationContext, activityClass)

        val assistedLoginParams = nf.extras.getByteArray("assistedLoginParams")
        val extras = nf.extras

        if (assistedLoginParams != null) {
            extras.remove("assistedLoginParams")
            extras.putByteArray("assistedLoginParams", assistedLoginParams)
        }

        // The notification's whole extras bundle is copied onto the intent, so the target activity
        // reads the same keys the notification carried.
        intent.putExtras(extras)

        // NEW_TASK is required because the start goes through the application context rather than
        // an activity. CLEAR_TOP reuses an existing instance of the target in the task and drops
        // the activities above it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        applicationContext.startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug(LOG_ID, "onCreate()")

        super.onCreate(savedInstanceState)

        val packageInfo = PackageUtils.getPackageInfo(this)

        var version = packageInfo?.versionName
        // The version falls back to the unknown label when the package info lookup returns null or
        // the info has no versionName.
        if (null == version) {
            version = getString(R.string.Info_Unknown)
        }
        // The resource is used as a format string, with the version as its only argument.
        val versionLabel = String.format(getString(R.string.General_Version), version)

        setContent {
            composeVersionContent(versionWithLabel = versionLabel)
        }
    }

    override fun onPause() {
        Logger.debug(LOG_ID, "onPause()")

        super.onPause()

        // Clearing the reference lets the next onResume create a fresh task. Cancelling the job
        // keeps a task whose coroutine has not begun yet from starting after this pause.
        eventsTask?.stop()
        eventsTask = null
        eventsJob?.cancel()
    }

    override fun onResume() {
        Logger.debug(LOG_ID, "onResume()")

        super.onResume()
        // When checkSim fails, nothing else in onResume runs: no activation check, fetch or
        // notification handling.
        if (checkSim()) {
            if (ActivationState.ACTIVATED != PlusAppPreferences.getPlusAppStatus()) {
                Logger.warning(LOG_ID, "onResume - not activated!")
                setResult(Activity.RESULT_OK)
                finish()
                // Returning right after finish keeps the fetch and the notification handling from
                // running on an activity that is closing.
                return
            }

            // The null check keeps this to at most one task between pauses; the task is made
            // here, on the main thread, so that onPause always sees it.
            if (shouldFetchEvents() && null == eventsTask) {
                val task = FetchPayloadTask()
                eventsTask = task
                eventsJob = lifecycleScope.launch(Dispatchers.IO) {
                    task.startScheduledFetch(applicationContext)
                }
            }
            if (NotificationAvailabilityChecker.isAvailable(applicationContext)) {
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Re-open pending OTP (id 1) and touch-accept (id 42) notifications, then dismiss all
                for (statusBarNotification in notificationManager.activeNotifications) {
                    // activeNotifications holds only notifications this app posted, so ids 1 and
                    // 42 refer to its own notifications.
                    val nf = statusBarNotification.notification
                    when (statusBarNotification.id) {
                        1 -> forwardNotification(OtpShowPlusActivity::class.java, nf)
                        42 -> forwardNotification(TouchAcceptActivity::class.java, nf)
                        else -> {}
                    }
                    notificationManager.cancel(statusBarNotification.id)
                }
            }
        }
    }

    companion object {
        /**
         * The class name, used as the log tag for this activity.
         */
        private val LOG_ID: String = StartPageActivity::class.java.name
    }
}
