package com.landario.plusapp.exceptions

/**
 * An exception representing failure when fetching payload from PAS agent.
 */
class FetchPayloadException(message: String) : Exception(message) {
    /**
     * Carries only a message; no underlying cause is chained.
     */
    companion object
}
