/*
 * Response to finalizing registration that yields an authToken. Unknown JSON keys are ignored.
 */
package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class FinalizeRegistrationResponseAttributes(
    val authToken: String
)
