package com.landario.plusapp.exceptions

/**
 * An exception representing an invalid OTP response.
 */
class InvalidOtpException(message: String) : Exception(message) {
    /**
     * Carries only a message; no underlying cause is chained.
     */
    companion object
}
