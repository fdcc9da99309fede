/*
 * Turns Unix timestamps given in seconds into display strings, or into the elapsedRealtime clock.
 * Every formatter multiplies by 1000 for millisecond APIs. Null or zero inputs yield an empty
 * string, and dates use the device's default time zone.
 */
package sessionview

import android.os.SystemClock
import app.logging.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object TimeFormatter {

    private val LOG_ID = TimeFormatter::class.java.name

    fun formatSessionTime(closedAt: Long?, startedAt: Long?): String {
        return try {
            if (closedAt == null || closedAt == 0L || startedAt == null || startedAt == 0L) {
                ""
            } else {
                // The date comes from the start time only, even when the session crosses midnight.
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startedAt * 1000)
                // abs makes the order of the two arguments irrelevant.
                val duration = abs(closedAt - startedAt)
                val time = when {
                    duration < 60 -> "   " + "  < 1 min"
                    // Exactly 86400 s falls through to the else branch and prints 24 h, 0 min.
                    duration > 24 * 60 * 60 -> "   " + "  > 24 h"
                    else -> {
                        val hours = duration / 3600
                        // For 3725 s, hours is 1 and minutes is 2, which gives "     1 h, 2 min".
                        // Leftover seconds are dropped.
                        val minutes = duration % 3600 / 60

                        val hoursString = when {
                            hours > 0 -> "     " + hours.toString() + " h,"
                            else -> "   "
                        }

                        "$hoursString $minutes min"
                    }
                }

                "$date$time"
            }
        } catch (e: NumberFormatException) {
            Logger.log(LOG_ID, "Timestamp has incorrect number format")
            ""
        }
    }

    fun formatTimestamp(timestamp: Long?): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            if (timestamp == null || timestamp == 0L)
                ""
            else
                sdf.format(Date(timestamp * 1000))
        } catch (e: NumberFormatException) {
            Logger.log(LOG_ID, "Timestamp has incorrect number format")
            ""
        }
    }

    fun toElapsedRealtime(timestamp: Long) =
            SystemClock.elapsedRealtime() - abs(System.currentTimeMillis() / 1000 - timestamp) * 1000

    fun formatDuration(currentTimestamp: Long?, oldTimestamp: Long?): String {
        return if (currentTimestamp == null || currentTimestamp == 0L || oldTimestamp == null || oldTimestamp == 0L) {
            ""
        } else {
            val diff = abs(currentTimestamp - oldTimestamp)
            val hours = diff / 3600
            val minutes = diff % 3600 / 60
            // For 3725 s, this yields 01:02:05. Hours are not capped at 24.
            val seconds = diff % 3600 % 60
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
}
