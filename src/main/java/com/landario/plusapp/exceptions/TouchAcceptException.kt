package com.landario.plusapp.exceptions

/**
 * An exception representing failure when responding to a touch event.
 */
class TouchAcceptException(message: String) : Exception(message) {
    /**
     * Message only; an underlying cause is not kept.
     */
    companion object
}
