/*
 * Polls a push server for login challenges and hands each new one to WorkManager as assisted-login
 * work, either in a loop or once. The suspend loop and the one-shot call share a single companion
 * Mutex, so across all instances only one fetch runs at a time. The one-shot call gives up rather
 * than waits when the loop holds the lock. Both paths read the number and token from
 * PlusAppPreferences, drop a payload whose server message is already seen, and enqueue the rest.
 * The loop keeps its requests at least five seconds apart and pauses while ActiveFlag is set.
 */
package activation

import android.content.Context
import androidx.work.WorkManager
import app.logging.Logger
import app.events.ActiveFlag
import app.link.WorkRequests
import app.prefs.PlusAppPreferences
import com.landario.plusapp.push.api.AuthType
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import push.PushClient
import java.net.SocketException

/**
 * Responsible of fetching payloads.
 * It supports two modes:
 * 1. Scheduled fetching: continuously fetches payloads until stopped
 * 2. One-time fetching: fetches payload once
 */
internal class FetchPayloadTask {

    /**
     * Volatile so that stop(), called from another thread, is seen by the waiting and polling
     * loops; the loop also clears it itself on a Touch Accept and in finally.
     */
    @Volatile
    private var running = false

    /**
     * Scheduled fetch mode - continuously fetches payloads until stopped.
     * Started by calling [startScheduledFetch].
     */
    private suspend fun fetchPayload(context: Context) {
        running = true

        // try to get the lock to only allow one FetchPayloadTask at a time
        var lockAcquired = false
        // Retries tryLock once a second instead of suspending on lock(), so a stop() during the
        // wait ends it within about a second.
        while (running && !lockAcquired) {
            if (fetchLock.tryLock()) {
                lockAcquired = true
                Logger.debug(logTag, "Scheduled FetchPayloadTask acquired lock")
            } else {
                Logger.debug(logTag, "Another FetchPayloadTask is running, waiting to acquire lock...")
                delay(1000) // 1 second
            }
        }

        // Reached only when running was cleared before the lock came free; returning here skips
        // the finally, so a Mutex this call never locked is not unlocked.
        if (!lockAcquired) {
            Logger.debug(logTag, "Scheduled FetchPayloadTask stopped before acquiring lock")
            return
        }

        try {
            val pushClient = PushClient()

            while (running) {
                // While ActiveFlag is set no request is sent; the loop rechecks every 100 ms and
                // still exits if stop() clears running.
                if (ActiveFlag.active) {
                    delay(100)
                    continue
                }

                // A missing number or token ends the loop rather than retrying; finally then
                // releases the lock.
                val credentials = loadCredentials() ?: break
                val msisdn = credentials.first
                val authToken = credentials.second

                // fetch start time, used to keep the minimum interval between fetches
                val fetchStartAt = System.currentTimeMillis()

                val payloadResponse = pushClient.pollPayload(msisdn, authToken)
                when {
                    payloadResponse.hasFailed() -> {
                        Logger.info(logTag, payloadResponse.error)
                    }
                    else -> {
                        payloadResponse.data?.let {
                            val fetchPayloadResponseAttributes =
                                it.attributes
                            Logger.debug(logTag,"receive payload: $fetchPayloadResponseAttributes")

                            // check if payload is duplicated
                            val serverMessage = fetchPayloadResponseAttributes.challenge.serverMessage
                            // A payload whose server message is already known is skipped, but the
                            // minimum interval is still kept before the next poll.
                            if (PlusAppPreferences.isDuplicatePayload(serverMessage)) {
                                Logger.debug(logTag, "duplicate payload, skip processing and continue fetching")
                                waitMinimumInterval(fetchStartAt)
                                continue
                            }

                            // A Touch Accept challenge sets ActiveFlag and ends the loop once this
                            // payload is enqueued and the interval has passed; running is set back
                            // to true only by a new startScheduledFetch call.
                            if (AuthType.TOUCH_ACCEPT == fetchPayloadResponseAttributes.challenge.authType) {
                                // Touch Accept pauses payload fetching
                                Logger.debug(logTag, "Touch Accept received, pausing fetching.")
                                ActiveFlag.activate()
                                running = false
                            }

                            WorkManager.getInstance(context).enqueue(WorkRequests.buildAssistedLoginWork(fetchPayloadResponseAttributes))
                        }
                    }
                }
                waitMinimumInterval(fetchStartAt)
            }
        } catch (t: Exception) {
            // Any exception ends the loop; a SocketException is logged at debug level, everything
            // else as an error.
            if (t is SocketException) {
                // If there is no network connectivity or socket is shutdown,
                // it can result to a SocketException which is not our interest.
                Logger.debug(logTag, "Scheduled FetchPayloadTask cancelled due to app exit or network error")
            } else {
                Logger.error(logTag, "Scheduled FetchPayloadTask failed.", t)
            }
        } finally {
            // Clearing running here keeps the flag false after an exception, and unlocking lets a
            // waiting loop or a later one-time fetch proceed.
            running = false
            fetchLock.unlock()
            Logger.info(logTag, "Scheduled FetchPayloadTask has stopped.")
        }
    }

    /**
     * One-time fetch mode - fetches payload once.
     */
    fun fetchPayloadOnce(context: Context) {
        // Unlike the loop this does not wait: if the scheduled loop or another one-time fetch
        // holds the lock, the call returns at once.
        if (!fetchLock.tryLock()) {
            Logger.debug(logTag, "FetchPayloadTask already running, skip one-time fetching")
            return
        }

        try {
            val credentials = loadCredentials() ?: return
            val msisdn = credentials.first
            val authToken = credentials.second

            Logger.info(logTag, "starting one-time FetchPayloadTask")
            val pushClient = PushClient()
            val payloadResponse = pushClient.fetchPayload(msisdn, authToken, 30000)

            if (payloadResponse.hasFailed()) {
                Logger.warn(logTag, "Failed to fetch payload: ${payloadResponse.error}")
                return
            }

            payloadResponse.data?.let {
                val fetchPayloadResponseAttributes =
                    it.attributes

                // check if payload is duplicated
                val serverMessage = fetchPayloadResponseAttributes.challenge.serverMessage
                if (PlusAppPreferences.isDuplicatePayload(serverMessage)) {
                    Logger.debug(logTag, "duplicate payload, skip processing")
                    return
                }

                WorkManager.getInstance(context).enqueue(WorkRequests.buildAssistedLoginWork(fetchPayloadResponseAttributes))
            }
        } catch (e: Exception) {
            Logger.error(logTag, "Failed to fetch payload", e)
        } finally {
            fetchLock.unlock()
        }
    }

    /**
     * Reads both values inside one synchronized block on PlusAppPreferences; msisdn is checked
     * first, so when both are missing only its warning is logged.
     */
    private fun loadCredentials(): Pair<String, String>? {
        synchronized(PlusAppPreferences) {
            val msisdn = PlusAppPreferences.msisdn
            val authToken = PlusAppPreferences.authToken
            return when {
                (null == msisdn) -> {
                    Logger.warn(logTag, "check failed, msisdn missing")
                    null
                }
                (null == authToken) -> {
                    Logger.warn(logTag, "check failed, authToken missing")
                    null
                }
                else -> msisdn to authToken
            }
        }
    }

    // delay 5 seconds if needed
    private suspend fun waitMinimumInterval(fetchStartAt: Long) {
        (System.currentTimeMillis() - fetchStartAt)
            .takeIf { it < PUSH_FETCH_INTERVAL }
            ?.also {
                // Example: a poll that took 1200 ms leaves 5000 - 1200 = 3800 ms to wait; one that
                // took 5000 ms or more gets no delay at all.
                val jumpSize = PUSH_FETCH_INTERVAL - it
                delay(jumpSize)
            }
    }

    /**
     * Starts the scheduled fetch loop. Must be called from a coroutine context.
     */
    suspend fun startScheduledFetch(context: Context) {
        Logger.debug(logTag, "Starting scheduled FetchPayloadTask")
        fetchPayload(context)
    }

    fun stop() {
        Logger.info(logTag, "Stopping scheduled FetchPayloadTask")
        running = false
    }

    companion object {

        private val logTag = FetchPayloadTask::class.java.name

        // 5 seconds
        private const val PUSH_FETCH_INTERVAL = 5 * 1000L

        // Shared lock between scheduled and one-time fetch modes to avoid race conditions
        private val fetchLock = Mutex()
    }
}
