/*
 * Jackson-read response to a payload fetch: a challenge with its localized title, plus optional
 * customer display, session, timeout and local-auth settings, and any additional challenges.
 */
package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped, so extra server fields don't break parsing. Nullable fields may
 * be absent from the response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FetchPayloadResponseAttributes(
    val msisdn: String,
    val challenge: PayloadChallenge,
    val title: LocalizedString,
    val displayText: LocalizedString?,
    val customerName: LocalizedString?,
    val customerIconUrl: String?,
    val userInactivityTimeoutMs: Long?,
    val enableLocalAuth: Boolean?,
    val sessionHandle: String?,
    val username: String?,
    val clientName: String?,
    val supportDM: Boolean?,
    val requireAcceptInApp: Boolean?,
    val additionalChallenges: List<AdditionalChallenge>?,
)
