/*
 * Event exchanged with the MAS API, holding a type, an optional payload and the session it
 * concerns. Null fields are left out of the JSON and unknown ones are ignored.
 */
package com.landario.common.masApi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class Event : Serializable {
	companion object {
		/**
		 * Builds a disconnect request for one session, with the payload left null so it is
		 * omitted.
		 */
		fun createDisconnectEvent(sessionHandle: String): Event {
			val event = Event()
			event.eventType = EventType.MC_DISCONNECT_REQ
			event.sessionHandle = sessionHandle
			return event
		}
	}

	@JsonProperty
	var eventType:EventType?=null

	@JsonProperty
	var payload: Payload?=null

	@JsonProperty
	var sessionHandle: String?=null
}
