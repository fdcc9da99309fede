/*
 * Fetches events for one session handle from the event client and applies them to stored sessions
 * through the DAO. start() calls the client and then updateOnFetching, which updates sessions from
 * the event list before applying session information. Exceptions are caught, and all but socket
 * timeouts are logged.
 */
package activation

import com.landario.plusapp.mas.api.FetchEventsResponse
import mas.events.EventClient
import com.landario.plusapp.data.SessionDao
import app.events.FetchEventsUtil
import app.logging.Logger
import java.net.SocketTimeoutException

class FetchEventsTask(private val sessionDao: SessionDao, private val sessionHandle: String) {

    companion object {
        private val LOG_ID = FetchEventsTask::class.java.name
        /**
         * Held in the companion object, so one client is shared by every task instance.
         */
        private val client = EventClient()
    }

    private suspend fun updateOnFetching(result: FetchEventsResponse, sessionHandles: List<String>) {
        // Handles with no stored session are dropped by mapNotNull rather than failing.
        val storedSessions = sessionHandles.mapNotNull { h -> sessionDao.getSessionByHandle(h) }
        val events = result.events.toMutableList()
        val sessionInfo = result.sessionInformation.toMutableList()
        val successfullyUpdated = FetchEventsUtil.updateOnEventList(storedSessions, events, sessionDao)
        // Only the sessions the event update reported as successful get their session information
        // applied.
        FetchEventsUtil.updateOnSessionInfoList(successfullyUpdated, sessionInfo, sessionDao)
    }

    suspend fun start() {
        // An empty handle skips the fetch entirely, so no DAO writes happen.
        if (sessionHandle.isNotEmpty()) {
            try {
                val response = client.fetchEvents(arrayOf(sessionHandle))
                val handles = listOf(sessionHandle)
                updateOnFetching(response, handles)

            } catch (e: Exception) {
                // Timeouts are not logged
                if (e !is SocketTimeoutException) {
                    Logger.d(LOG_ID, "Failed to fetch events for sessionHandle: $sessionHandle", e)
                }
            }
        }
    }
}
