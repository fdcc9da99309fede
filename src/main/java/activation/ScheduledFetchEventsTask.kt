/*
 * Runs a polling loop on the caller's coroutine that asks a SessionViewModel to fetch session
 * events about every five seconds, until it is stopped or cancelled. getInstance hands out one
 * shared instance. start() raises an atomic running flag and loops. stop() lowers the flag so the
 * loop ends at its next check.
 */
package activation

import app.logging.Logger
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import sessionview.SessionViewModel

class ScheduledFetchEventsTask private constructor(private val sessionViewModel: SessionViewModel) {
    private var running = AtomicBoolean()

    fun isRunning(): Boolean {
        return running.get()
    }

    suspend fun start() {
        running.compareAndSet(false, true)
        Logger.i(LOG_ID, "Start ScheduledFetchEventsTask")

        while (true) {
            if (!running.get()) {
                break
            }
            try {
                // With no sessions the loop still fetches after this pause, so that round can take
                // up to about two intervals.
                if (!sessionViewModel.hasSessions()) {
                    Logger.i(LOG_ID, "No alive session, wait for $DELAY_MS_FETCH_EVENTS ms to fetch again")
                    delay(DELAY_MS_FETCH_EVENTS)
                }

                val start = System.currentTimeMillis()
                sessionViewModel.fetchEvents()
                // Wait out the rest of the interval so fetches start at most every DELAY_MS_FETCH_EVENTS ms
                val elapsed = System.currentTimeMillis() - start
                // Example: a fetch taking 1200 ms leaves a 3800 ms pause, while a fetch taking
                // 6000 ms gets no pause at all.
                if (elapsed < DELAY_MS_FETCH_EVENTS) {
                    delay(DELAY_MS_FETCH_EVENTS - elapsed)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine ends instead of being swallowed like
                // other errors.
                if (e is CancellationException) {
                    Logger.i(LOG_ID, "ScheduledFetchEventsTask cancelled")
                    throw e
                }
                if (e is SocketTimeoutException) {
                    Logger.i(LOG_ID, "Fetching session events timed out")
                    // A timeout retries at once, skipping both the interval wait and the error
                    // pause.
                    continue
                }
                Logger.e(LOG_ID, "Failed to fetch session events", e)
                // Any other failure waits ten seconds before the next attempt.
                delay(DELAY_MS_AFTER_FETCH_ERROR)
            }
        }
        Logger.i(LOG_ID, "ScheduledFetchEventsTask stopped")
    }

    fun stop() {
        Logger.i(LOG_ID, "Stop ScheduledFetchEventsTask")
        // This does not interrupt a pending delay; the loop exits only when it next reaches the
        // running check.
        running.compareAndSet(true, false)
    }

    companion object {
        private val LOG_ID = ScheduledFetchEventsTask::class.java.name
        private var instance : ScheduledFetchEventsTask? = null
        /**
         * Only the first call's SessionViewModel is used; later calls return the existing instance
         * and ignore their argument.
         */
        fun getInstance(sessionViewModel: SessionViewModel): ScheduledFetchEventsTask {
            val inst = instance
            if (inst != null) {
                return inst
            } else {
                synchronized(this) {
                    var newInstance = instance
                    if (newInstance == null) {
                        newInstance = ScheduledFetchEventsTask(sessionViewModel)
                        instance = newInstance
                    }
                    return newInstance
                }
            }
        }

        private const val DELAY_MS_FETCH_EVENTS = 5000L
        private const val DELAY_MS_AFTER_FETCH_ERROR = 10000L
    }
}
