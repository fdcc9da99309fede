/*
 * Holds the reply to an events fetch, with events and per-session information. Both start as empty
 * arrays, so a reply lacking either field leaves an empty array instead of null.
 */
package com.landario.common.masApi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class FetchEventsResponse : Serializable {
    @JsonProperty
    val events:Array<Event> = arrayOf()

    @JsonProperty
    val sessionInformation:Array<SessionInformation> = arrayOf()
}
