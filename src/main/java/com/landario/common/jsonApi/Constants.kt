/*
 * Holds the attribute key strings passed to the Data and JsonApiObject accessors, with two nested
 * objects grouping further names.
 */
package com.landario.common.jsonApi

object Constants {

    const val TITLE = "title"
    const val DISPLAY_TEXT = "displayText"
    const val SESSION_HANDLE = "sessionHandle"
    const val AUTH_TOKEN = "authToken"
    const val OS_LANGUAGE = "osLanguage"
    const val OS_VERSION = "osVersion"
    const val APP_VERSION = "appVersion"
    const val DEVICE_TYPE = "deviceType"
    const val PUSH_AVAILABLE = "pushAvailable"
    const val USERNAME = "username"
    const val MSISDN = "msisdn"
    const val CUSTOMER_NAME = "customerName"
    const val TIMEOUT_IN_MS = "timeoutInMs"
    const val CLIENT_NAME = "clientName"
    const val OTP = "otp"
    /**
     * Dotted keys are paths: addAttribute and getJsonNode split them on the dot, so this one reads
     * or writes field serverMessage inside the nested challenge object.
     */
    const val CHALLENGE_SERVER_MESSAGE = "challenge.serverMessage"
    const val CHALLENGE_AUTH_TYPE = "challenge.authType"
    const val USER_INACTIVITY_TIMEOUT_IN_MS = "userInactivityTimeoutMs"
    const val REQUIRE_ACCEPT_IN_APP = "requireAcceptInApp"
    const val ASSISTED_LOGIN_PARAMS = "assistedLoginParams"
    const val ENABLE_LOCAL_AUTH = "enableLocalAuth"
    const val ADDITIONAL_CHALLENGES = "additionalChallenges"
    const val SUPPORT_DM = "supportDM"
    const val RESET = "reset"
    const val URI = "uri"

    /**
     * These names contain no dot, so they address top-level attribute fields even though they are
     * grouped here.
     */
    object TouchAccept {
        const val CLIENT_MESSAGE = "clientMessage"
        const val CLIENT_ERROR = "clientError"
    }

    object RegisterInitialize {
        const val CHALLENGE = "challenge"
    }
}
