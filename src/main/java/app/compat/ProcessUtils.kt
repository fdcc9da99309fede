/*
 * Decides whether the running process is the default process named in WorkManager's Configuration,
 * and falls back to the app's manifest process name when none is configured.
 */
package app.compat

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Configuration
import androidx.work.Logger

object ProcessUtils {
    private val TAG: String = Logger.tagWithPrefix("ProcessUtils")

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    private fun getProcessName(context: Context): String? {
        return ProcessNameProvider.processName()
    }

    fun isDefaultProcess(context: Context, configuration: Configuration): Boolean {
        val currentProcessName = getProcessName(context)

        val processName = configuration.defaultProcessName
        // Null and empty both count as unset, so the check then uses the process name from
        // applicationInfo.
        return if (processName == null || processName.length == 0) {
            currentProcessName == context.applicationInfo.processName
        } else currentProcessName == configuration.defaultProcessName
    }
}
