package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Represents the content and format of the initial data in the challenge push.
 *
 * @param authType Authentication type
 * @param version Version of the authentication type
 * @param serverMessage The message the user will be authenticating
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PayloadChallenge(
    val authType: AuthType,
    val version: Int,
    val serverMessage: String
)
