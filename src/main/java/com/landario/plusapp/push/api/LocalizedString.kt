package com.landario.plusapp.push.api

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Data structure used for strings that may have translations.
 *
 * @param en English string, present always
 * @param sv Swedish string, optional
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class LocalizedString(
    val en: String,
    val sv: String? = null
) {
    /**
     * Get a string for a specific language. Fallback to English.
     */
    @JsonIgnore
    fun get(language: String): String {
        // Matching ignores case, so "SV" selects Swedish; any other code, including "sv-SE", and a
        // missing sv value both fall back to English.
        return when (language.lowercase()) {
            "sv" -> sv ?: en
            else -> en
        }
    }
}
