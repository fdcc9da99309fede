/*
 * Response carrying events and session states; both arrays start empty, so a reply lacking either
 * field leaves an empty array rather than null, and unknown fields are ignored.
 */
package com.landario.plusapp.mas.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A response from MAS agent on fetch events request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class FetchEventsResponse : Serializable {

    @JsonProperty
    val events: Array<Event> = emptyArray()

    @JsonProperty
    val sessionInformation: Array<SessionInformation> = emptyArray()
}
