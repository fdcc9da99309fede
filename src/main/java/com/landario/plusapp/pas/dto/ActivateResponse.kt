/*
 * Immutable record of six fields; Jackson skips unknown JSON properties, and only sessionid and
 * ocrakey are non-nullable.
 */
package com.landario.plusapp.pas.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown=true)
data class ActivateResponse (
        val smskey: String?,
        val authToken : String?,
        val sessionid: String,
        val ocrakey: String,
        val pushApiVersion : Int?,
        val msisdn: String?
)
