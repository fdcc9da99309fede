package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Push API response data model.
 *
 * @param data The data attribute containing the response data.
 * @param errors An optional errors attribute containing information about failed requests.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class PushResponse<T>(
    val data: PushData<T>? = null,
    val errors: List<PushError>? = null
) {

    /**
     * Returns a concatenation of all error code and title as string.
     */
    @get:JsonIgnore
    val error: String
        get() =
            errors?.joinToString(separator = ";") { it.code + (it.title?.let { title -> ", $title" } ?: "") } ?: ""

    /**
     * Returns true if response indicates a failure.
     */
    @JsonIgnore
    fun hasFailed(): Boolean = errors != null

    /**
     * Returns true if response contains data or errors.
     */
    @JsonIgnore
    fun isValid(): Boolean = data != null || errors != null
}
