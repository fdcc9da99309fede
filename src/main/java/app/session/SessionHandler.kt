/*
 * Declares a contract for reporting session details by id, querying activity, and naming which
 * session type applies.
 */
package app.session

interface SessionHandler {
    fun reportSession(sessionDetails: SessionDetails)
    fun isActive(): Boolean
    fun getSessionType(): SessionType

    enum class SessionType {
        CRASHLYTICS,
        PERFORMANCE,
        MATT_SAYS_HI
    }

    data class SessionDetails(
        val sessionId: String,
    )
}
