/*
 * Request body that completes registration by sending the msisdn, the received OTP and a uri
 * together with the device details.
 */
package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
data class FinalizeRegistrationRequestAttributes(
    val msisdn: String,
    val otp: String,
    val uri: String,
    val deviceType: String,
    val osVersion: String,
    val osLanguage: String,
    val appVersion: String,
    val pushAvailable: Boolean,
)
