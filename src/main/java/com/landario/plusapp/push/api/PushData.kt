package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Represents data attributes on request.
 *
 * @param type Data type
 * @param attributes Attributes containing the data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
internal data class PushData<T>(
    val type: DataType,
    val attributes: T
)
