package com.landario.plusapp.push.api

/**
 * Which method of authentication that is requested from server.
 */
enum class AuthType {
    /** Requests Accept or Cancel in the app */
    TOUCH_ACCEPT,
    /** Requests One Time Password in the app */
    PUSH_OTP
}
