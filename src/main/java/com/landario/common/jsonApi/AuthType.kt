/*
 * Turns an auth type string into the enum by exact name lookup in MAP; null or any unmatched
 * string yields PUSH_OTP.
 */
package com.landario.common.jsonApi

enum class AuthType {
    PUSH_OTP,
    TOUCH_ACCEPT;

    companion object {
        internal val MAP: Map<String, AuthType> = mapOf(
            AuthType.PUSH_OTP.name to PUSH_OTP,
            AuthType.TOUCH_ACCEPT.name to TOUCH_ACCEPT
        )

        fun parse(authTypeString: String?): AuthType {
            return authTypeString?.let { MAP.getOrDefault(it, PUSH_OTP) } ?: PUSH_OTP
        }
    }
}
