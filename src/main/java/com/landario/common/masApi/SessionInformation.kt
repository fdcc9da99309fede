/*
 * State of one session as given in a fetch response, with its handle, user name, four Long time
 * fields, info and a version. Jackson fills these internal fields through the annotations, skips
 * unknown properties and writes only non-null values.
 */
package com.landario.common.masApi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class SessionInformation : Serializable {
	@JsonProperty
	internal var closedAt: Long?=null
	@JsonProperty
	internal var expiresAt: Long?=null
	@JsonProperty
	internal var info: String?=null
	@JsonProperty
	internal var sessionHandle: String?=null
	@JsonProperty
	internal var startedAt: Long?=null
	@JsonProperty
	internal var updatedAt: Long?=null
	@JsonProperty
	internal var username: String?=null
	@JsonProperty
	internal var version: Int?=null
}
