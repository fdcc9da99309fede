package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Request attributes for UnregisterDevice
 *
 * @param msisdn of the device
 * @param authToken to authenticate
 * @param reset optional reset flag
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
internal data class UnregisterRequestAttributes(
    val msisdn: String,
    val authToken: String,
    val reset: Boolean? = null
)
