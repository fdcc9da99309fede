package com.landario.plusapp.push.api

import app.util.JsonMapper
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Push API request data model.
 *
 * @param data The data attribute containing the request data
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
internal data class PushRequest<T>(
    val data: PushData<T>
) {
    /**
     * Gives JSON from the shared mapper instead of the default data-class text.
     */
    override fun toString(): String =
        JsonMapper.create().writeValueAsString(this)
}
