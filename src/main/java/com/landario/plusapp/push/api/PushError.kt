package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Push API error response data model.
 *
 * @param code The error code
 * @param title An optional description of this error
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
internal data class PushError(
    val code: String,
    val title: String? = null
)
