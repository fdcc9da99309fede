/*
 * Supplies the session lists for each tab and keeps the stored sessions up to date. One search
 * text drives three LiveData lists, each switched between an unfiltered DAO query and a search
 * query. fetchEvents requests events for every stored handle and applies them through
 * FetchEventsUtil, first the events and then the session information. killSession sends a
 * disconnect event and, if that succeeds, marks a still-ongoing stored session CLOSING.
 */
package sessionview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import app.events.FetchEventsUtil
import com.landario.plusapp.data.AssistedLoginSession
import com.landario.plusapp.data.SessionDao
import com.landario.plusapp.exceptions.FetchEventsException
import com.landario.plusapp.mas.api.Event
import com.landario.plusapp.mas.api.FetchEventsResponse
import mas.events.EventClient
import app.logging.Logger

class SessionViewModel(private val sessionDao: SessionDao) : ViewModel() {


    companion object {
        private val TAG = SessionViewModel::class.java.name
        /**
         * Held in the companion, so every SessionViewModel instance uses this one client.
         */
        val eventClient = EventClient()
    }

    // Set when fetched events or session information report a format version above 1
    private var usesNewFormat = false

    /**
     * Starts empty, so the unfiltered queries are used until setSearchText is called.
     */
    private val searchText = MutableLiveData("")

    /**
     * Each new search text swaps in a fresh DAO query, while observers keep holding the same
     * LiveData object.
     */
    private val allSessions: LiveData<List<AssistedLoginSession>> =
        searchText.switchMap { allSessionsFor(it) }

    private val onlineSessions: LiveData<List<AssistedLoginSession>> =
        searchText.switchMap { onlineSessionsFor(it) }

    private val archivedSessions: LiveData<List<AssistedLoginSession>> =
        searchText.switchMap { archivedSessionsFor(it) }

    private fun allSessionsFor(searchText: String): LiveData<List<AssistedLoginSession>> {
        return if (searchText.length == 0) {
            sessionDao.observeAllSessions()
        } else {
            sessionDao.observeUserSearch(searchText)
        }
    }

    private fun onlineSessionsFor(searchText: String): LiveData<List<AssistedLoginSession>> {
        return if (searchText.length == 0) {
            sessionDao.observeActiveSessions()
        } else {
            sessionDao.observeActiveSearch(searchText)
        }
    }

    private fun archivedSessionsFor(searchText: String): LiveData<List<AssistedLoginSession>> {
        return if (searchText.length == 0) {
            sessionDao.observeClosedOrApprovedSessions()
        } else {
            sessionDao.observeClosedOrApprovedSearch(searchText)
        }
    }

    /**
     * Events are applied before session information, and the information is applied only to the
     * sessions that updateOnEventList returns.
     */
    private suspend fun updateDatabaseOnFetching(
        fetchEventsResponse: FetchEventsResponse,
        sessionHandles: List<String>
    ) {
        // Collect the stored sessions for all given session handles
        val sessions: ArrayList<AssistedLoginSession> = ArrayList()

        // Handles with no stored session are skipped, so sessions can be shorter than
        // sessionHandles.
        sessionHandles.forEach { item: String ->
            sessionDao.getSessionByHandle(item)?.let { sessions.add(it) }
        }

        val events = fetchEventsResponse.events.toList()
        val infos = fetchEventsResponse.sessionInformation.toList()

        if (events.isNotEmpty()) {
            // Only the first element is checked, and infos is checked after events. For example,
            // an event version of 2 followed by an info version of 1 leaves usesNewFormat false.
            events[0].payload?.version?.let { usesNewFormat = 1 < it }
        }

        if (infos.isNotEmpty()) {
            infos[0].version?.let { usesNewFormat = 1 < it }
        }

        // Apply the fetched events to the stored sessions
        val remainingSessions = FetchEventsUtil.updateOnEventList(sessions, events, sessionDao)

        // Update the resulting sessions with the fetched session information "infos"
        FetchEventsUtil.updateOnSessionInfoList(remainingSessions, infos, sessionDao)
    }

    @Throws(FetchEventsException::class)
    suspend fun fetchEvents() {
        val sessionHandles = sessionDao.getSessionHandles()
        // The same handle list is passed on, so the stored sessions looked up match the request.
        val fetchEventsResponse = eventClient.fetchEvents(sessionHandles.toTypedArray())
        updateDatabaseOnFetching(fetchEventsResponse, sessionHandles)
    }

    /**
     * Tab 0 gets all sessions, tab 1 gets online sessions, and any other id gets the closed or
     * approved ones.
     */
    fun getSessionsForTab(tabId: Int): LiveData<List<AssistedLoginSession>> {
        return when (tabId) {
            0 -> this.allSessions

            1 -> this.onlineSessions

            else -> this.archivedSessions
        }
    }

    suspend fun hasSessions(): Boolean = sessionDao.hasOpenSessions()

    suspend fun killSession(session: AssistedLoginSession): Boolean {

        // The status changes below go to the object returned by copy(), not to the caller's
        // session.
        val operationSession = session.copy()
        val disconnectEvent: Event = Event.createDisconnectEvent(operationSession.sessionHandle)

        var successfullyCreatedDisconnectEvent = false

        // A thrown exception is logged and treated like a failed send, so the method returns
        // false.
        try {
            successfullyCreatedDisconnectEvent = eventClient.sendEvent(disconnectEvent)
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "Failed to kill session",
                e
            )
        }

        if (successfullyCreatedDisconnectEvent) {
            // The session is re-read so that only a session still stored as ONGOING is changed,
            // yet a successful send returns true either way.
            val fetchedSession = sessionDao.getSessionByHandle(operationSession.sessionHandle)
            if ("ONGOING" == fetchedSession?.status) {
                // Seconds since the epoch, for example 1_700_000_000_123 ms becomes 1_700_000_000.
                val endTime = System.currentTimeMillis() / 1000
                operationSession.closedAt = endTime
                operationSession.status = "CLOSING"
                sessionDao.updateSession(operationSession)
            }
            return true
        }

        return false

    }

    /**
     * Uses LiveData.setValue, so it must be called on the main thread; each change re-queries all
     * three lists.
     */
    fun setSearchText(searchFieldText: String) {
        searchText.value = searchFieldText;
    }

}
