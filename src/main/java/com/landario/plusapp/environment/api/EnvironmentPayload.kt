/*
 * Wraps the list of environments, empty by default; unknown JSON properties are ignored.
 */
package com.landario.plusapp.environment.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class EnvironmentPayload(
    val environments: List<Environment> = emptyList()
)
