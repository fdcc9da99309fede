/*
 * Per-session state with the same timestamp, info and version fields as Payload plus the session
 * handle and username, all nullable and internal to the module; nulls are omitted when written and
 * unknown fields are ignored on reading.
 */
package com.landario.plusapp.mas.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Information about the current state of a session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class SessionInformation : Serializable {

    @JsonProperty
    internal var closedAt: Long? = null

    @JsonProperty
    internal var expiresAt: Long? = null

    @JsonProperty
    internal var info: String? = null

    @JsonProperty
    internal var sessionHandle: String? = null

    @JsonProperty
    internal var startedAt: Long? = null

    @JsonProperty
    internal var updatedAt: Long? = null

    @JsonProperty
    internal var username: String? = null

    @JsonProperty
    internal var version: Int? = null
}
