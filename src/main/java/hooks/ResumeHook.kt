package hooks

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.prefs.PlusAppPreferences

/**
 * Keeps the foreground flag of PlusAppPreferences, which HandlePayloadAndLinkWorker reads to show a
 * screen instead of a notification: from the launcher's resume on, each resume of an activity sets
 * it and each pause clears it.
 */
object ResumeHook {
    private var application: Application? = null

    fun onActivityResumed(activity: Activity) {
        PlusAppPreferences.setForeground(true)
        if (application === activity.application) return
        application = activity.application
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = PlusAppPreferences.setForeground(true)
            override fun onActivityPaused(activity: Activity) = PlusAppPreferences.setForeground(false)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
