package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Request attributes for TouchAccept.
 *
 * @param msisdn of the device
 * @param authToken for authentication at the device
 * @param clientMessage What the user authenticated
 * @param clientError Optional field for error during authentication
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
internal data class TouchAcceptRequestAttributes(
    val msisdn: String,
    val authToken: String,
    val clientMessage: String? = null,
    val clientError: String? = null
)
