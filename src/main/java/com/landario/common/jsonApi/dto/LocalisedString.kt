/*
 * Holds one text in several languages, built from a JSON object whose field names are language
 * codes. parse rejects an object without an "en" field and copies every field into the table. get
 * returns the entry for the requested language and otherwise the "en" entry, so get("fr") on {en:
 * "Hi", de: "Hallo"} gives "Hi".
 */
package com.landario.common.jsonApi.dto

import com.fasterxml.jackson.databind.JsonNode
import com.landario.common.jsonApi.JsonApiValidationException
import java.io.Serializable

/** Text in several languages keyed by language code, falling back to English */
class LocalisedString : Serializable {
    internal var i18nTable: MutableMap<String, String> = HashMap()

    operator fun get(language: String): String {
        return if (i18nTable.containsKey(language)) {
            i18nTable[language]!!
        } else {
            i18nTable[EN]!!
        }
    }

    override fun toString(): String {
        return "${i18nTable[EN]} ($EN)"
    }

    companion object {
        val EN = "en"

        fun parse(node: JsonNode): LocalisedString {
            // Assure node contains EN field
            if (!node.has("en")) {
                throw JsonApiValidationException("Missing default translation for 'en'")
            }

            val string = LocalisedString()
            val fieldNames = node.fieldNames()
            while (fieldNames.hasNext()) {
                val lang = fieldNames.next()
                // asText keeps a non-string value as its text form.
                val localised = node.get(lang).asText()
                string.i18nTable[lang] = localised
            }
            return string
        }
    }
}
