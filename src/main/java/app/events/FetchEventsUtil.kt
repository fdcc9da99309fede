package app.events

import com.landario.plusapp.mas.api.Event
import com.landario.plusapp.mas.api.EventType
import com.landario.plusapp.mas.api.SessionInformation
import com.landario.plusapp.data.AssistedLoginSession
import com.landario.plusapp.data.SessionDao

object FetchEventsUtil {

    /**
     * Appends event information updates to sessions.
     * Session is removed from the returned list on stop, disconnect-nak and dm-fail events,
     * as it should not be a part of ongoing session id-list.
     *
     * @param sessionList list of sessions to update.
     * @param eventList list of events from events-response, to update sessions with.
     * @param sessionDao, data-access-object to db.
     * @return updated copy of [sessionList] without the sessions removed by event information
     *
     * @see [updateOnSessionInfoList]
     */
    suspend fun updateOnEventList(
        sessionList: List<AssistedLoginSession>,
        eventList: List<Event>,
        sessionDao: SessionDao,
    ): List<AssistedLoginSession> {
        // Working copy so removals don't disturb the loop over sessionList; the caller's list is
        // left as is.
        val list = sessionList.toMutableList()
        // Events apply in list order, so a later event for the same handle overwrites fields set
        // by an earlier one.
        for (event in eventList) {
            for (session in sessionList) {
                // Only the first session with a matching handle is updated; events matching no
                // session are ignored.
                if(session.sessionHandle == event.sessionHandle) {
                    when (event.eventType) {
                        EventType.MS_ACCT_START -> {
                            if (session.status == "APPROVED") { session.status = "ONGOING" }
                            event.payload?.startedAt?.let { startedAt ->
                                val now = System.currentTimeMillis() / 1000
                                // Start time is capped at now in epoch seconds, e.g. now 1000 and
                                // startedAt 1200 gives 1000.
                                session.createdAt = if (now >= startedAt) { startedAt } else { now }
                            }
                            event.payload?.expiresAt?.let { expiresAt -> session.expiresAt = expiresAt }
                        }
                        EventType.MS_ACCT_UPDATE -> {
                            if (session.status == "APPROVED") { session.status = "ONGOING" }
                            event.payload?.updatedAt?.let { updatedAt -> session.lastUpdatedAt = updatedAt }
                            event.payload?.expiresAt?.let { expiresAt -> session.expiresAt = expiresAt }
                        }
                        EventType.MS_ACCT_STOP -> {
                            // Without a closedAt in the payload, the current epoch second is used.
                            val closedAtLong = event.payload?.closedAt ?: (System.currentTimeMillis() / 1000)
                            session.status = "CLOSED"
                            session.closedAt = closedAtLong
                            event.payload?.info?.let { info -> session.info = info }
                            list.remove(session)
                        }
                        // Removed sessions are still saved below, only left out of the returned
                        // list.
                        EventType.MS_CLIENT_DISCONNECT_NAK -> {
                            session.status = "CLOSING"
                            event.payload?.info?.let { info -> session.info = info }
                            list.remove(session)
                        }
                        EventType.MS_CLIENT_DM_FAIL -> {
                            session.status = "ONGOING"
                            event.payload?.info?.let { info -> session.info = info }
                            list.remove(session)
                        }
                        else -> {}
                    }
                    // Saved for every matched event, even for types with no handling above.
                    sessionDao.updateSession(session)
                    break
                }
            }
        }
        return list
    }

    /**
     * Appends session information updates from sessionInfoList to sessions.
     * Session's [AssistedLoginSession.createdAt] is capped at the current time.
     * Session without matching information is set to CLOSED if it is not approved.
     * Sessions are updated in db.
     *
     * @param sessions list of sessions to update.
     * @param sessionInfoList list of session information to update sessions with.
     * @param sessionDao, data-access-object to db.
     */
    suspend fun updateOnSessionInfoList(
        sessions: List<AssistedLoginSession>,
        sessionInfoList: List<SessionInformation>,
        sessionDao: SessionDao) {
        for (session in sessions) {

            // If several entries share a handle, only the first is applied.
            val sessionInfo = sessionInfoList.firstOrNull { it.sessionHandle == session.sessionHandle }

            if (sessionInfo != null) {
                session.applySessionInformation(sessionInfo)

                /* startedAt is set to the current epoch time if it is
                 * in the future. */
                session.createdAt?.let { startedAt ->
                    val now = System.currentTimeMillis() / 1000
                    if (now < startedAt) {
                        session.createdAt = now
                    }
                }

                if (session.status == "APPROVED" && sessionInfo.startedAt != null) {
                    session.status = "ONGOING"
                }
                // Checked after the ONGOING step, so a closedAt always ends as CLOSED.
                if (sessionInfo.closedAt != null) {
                    session.status = "CLOSED"
                }
                sessionDao.updateSession(session)
            }

            else if(session.status != "APPROVED") {
                session.status = "CLOSED"
                sessionDao.updateSession(session)
            }
        }
    }
}
