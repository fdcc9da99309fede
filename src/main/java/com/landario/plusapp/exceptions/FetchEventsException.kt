package com.landario.plusapp.exceptions

/**
 * An exception representing failure when fetching events from MAS agent.
 */
class FetchEventsException(message: String) : Exception(message) {
    /**
     * Carries only a message; no underlying cause is chained.
     */
    companion object
}
