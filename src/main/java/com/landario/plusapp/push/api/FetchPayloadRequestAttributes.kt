/*
 * Jackson request body for fetching a push payload, which identifies the device by msisdn and
 * authToken.
 */
package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Null fields are left out of the JSON. The OS fields default to empty strings rather than null,
 * so they are still sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class FetchPayloadRequestAttributes(
    val msisdn: String,
    val authToken: String,
    val osVersion: String? = "",
    val osLanguage: String? = "",
    val deviceType: String,
    val appVersion: String,
    val pushAvailable: Boolean = false,
    val timeoutInMs: Int? = null,
)
