/*
 * Names one environment with three base URIs, each empty by default; unknown JSON properties are
 * ignored when read.
 */
package com.landario.plusapp.environment.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Environment(
    val name: String,
    val pasBaseUri: String = "",
    val pushBaseUri: String = "",
    val masBaseUri: String = ""
)
