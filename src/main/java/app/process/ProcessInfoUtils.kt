package app.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import ra.f0_2

/**
 * Utils for obtaining the info about processes of the current application.
 */
object ProcessInfoUtils {
    /**
     * Creates a ProcessInfo from the given process name, pid and importance.
     */
    fun createProcessInfo(processName: String, pid: Int, importance: Int): f0_2.e_2.d_2.a_2.c_2 =
        buildProcessInfo(processName, pid, importance)

    /**
     * Builds a ProcessInfo object.
     *
     * @param processName The name of the process.
     * @param pid The process identifier.
     * @param importance The importance of the process.
     * @param isDefaultProcess Indicates if this is the default process.
     * @return The constructed ProcessInfo object.
     */
    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): f0_2.e_2.d_2.a_2.c_2 = f0_2.e_2.d_2.a_2.c_2.a()
        .e(processName)
        .d(pid)
        .c(importance)
        .b(isDefaultProcess)
        .a()

    /**
     * Only processes with this app's uid are kept. A missing ActivityManager or a null process
     * list yields an empty list.
     */
    fun listAppProcesses(context: Context): List<f0_2.e_2.d_2.a_2.c_2> {
        val appUid = context.applicationInfo.uid
        val defaultProcessName = context.applicationInfo.processName
        return (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
            ?.runningAppProcesses.orEmpty().toList()
            .filter { info -> info.uid == appUid }
            .map { info ->
                f0_2.e_2.d_2.a_2.c_2.a()
                    .e(info.processName)
                    .d(info.pid)
                    .c(info.importance)
                    .b(info.processName == defaultProcessName)
                    .a()
            }
    }

    fun findCurrentProcess(context: Context): f0_2.e_2.d_2.a_2.c_2 {
        val pid = android.os.Process.myPid()
        // If the current pid isn't listed, an entry is built from the process name. Its importance
        // stays 0 and isDefaultProcess stays false. Above API 33 the name comes from
        // Process.myProcessName; otherwise it comes from Application.getProcessName, or "" if that
        // is null.
        return listAppProcesses(context).find { it.c() == pid } ?: buildProcessInfo(
            processName = currentProcessName(),
            pid = pid
        )
    }

    /**
     * Returns the name of the current process.
     */
    private fun currentProcessName(): String =
        if (Build.VERSION.SDK_INT > 33) android.os.Process.myProcessName()
        else Application.getProcessName().orEmpty()
}
