package com.landario.plusapp.exceptions

/**
 * An exception representing failure to fetch messages from FCM.
 */
class PushException(message: String) : Exception(message) {
    /**
     * Message only; an underlying cause is not kept.
     */
    companion object
}
