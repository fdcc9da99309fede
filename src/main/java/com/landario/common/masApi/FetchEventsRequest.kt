/*
 * Request body naming the sessions whose events are fetched, written under the JSON key
 * sessionHandles.
 */
package com.landario.common.masApi

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonInclude (JsonInclude.Include.NON_NULL)
class FetchEventsRequest (
        sessionIds: Array<String>
) : Serializable {
    @JsonProperty
    val sessionHandles = sessionIds
}
