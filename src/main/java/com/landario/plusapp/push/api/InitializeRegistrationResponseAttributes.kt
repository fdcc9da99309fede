package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Response attributes for RequestChallenge response
 *
 * @param challenge the challenge returned from push api.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class InitializeRegistrationResponseAttributes(
    val challenge: String
)
