/*
 * Lazily creates a shared session repository, then activates it when it reports itself active.
 */
package app.session

import sessions.SessionRepository

object SessionManager {

    lateinit var sharedSessionRepository: SessionRepository

    @JvmStatic
    fun checkSession() {
        try {
            // If create throws, the property stays uninitialized and the next call retries.
            if (!::sharedSessionRepository.isInitialized) {
                sharedSessionRepository = SessionRepository.create()
            }
            if (sharedSessionRepository.isActive())
                sharedSessionRepository.activate()
        } catch (e: Exception) {
        }
    }
}
