/*
 * Request listing session handles; the constructor's array is kept by reference, not copied, so
 * later edits to it show when serialized.
 */
package com.landario.plusapp.mas.api

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A request message sent to MAS agent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class FetchEventsRequest(sessionIds: Array<String>) : Serializable {

    @JsonProperty
    val sessionHandles: Array<String> = sessionIds
}
