package com.landario.plusapp.push.api

/**
 * Request attributes for RequestChallenge
 *
 * @param msisdn of the device
 */
internal data class InitializeRegistrationRequestAttributes(
    val msisdn: String
)
