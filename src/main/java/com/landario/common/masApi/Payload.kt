/*
 * Holds the optional details of an Event: four Long time fields, free-form info and a version.
 * Only non-null values are written to JSON, and unknown fields are ignored when read.
 */
package com.landario.common.masApi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class Payload : Serializable {
	@JsonProperty
	var closedAt: Long?=null

	@JsonProperty
	var expiresAt: Long?=null

	@JsonProperty
	var info: String?=null

	@JsonProperty
	var startedAt: Long?=null

	@JsonProperty
	var updatedAt: Long?=null

	@JsonProperty
	var version: Int?=null
}
