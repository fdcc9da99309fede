/*
 * Holds a question paired with its expected answer, and ignores unknown JSON fields when read.
 */
package com.landario.common.masApi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Challenge (
        val question : String,
        val answer : String

) : Serializable
