/*
 * Holds a JSON API data member, a type and an ObjectNode of attributes, serialized by Jackson.
 * addAttribute turns a dotted key into nested objects, creating missing levels, and stores a
 * String, Boolean, Int or Long at the leaf. toString renders the full data envelope, or a
 * placeholder when the type or the attributes are missing.
 */
package com.landario.common.jsonApi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.BooleanNode
import com.fasterxml.jackson.databind.node.IntNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.LongNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import java.io.Serializable

class Data(
    @JsonProperty val type: DataType? = null,
    @JsonProperty val attributes: ObjectNode = ObjectNode(JsonNodeFactory.instance)
) : Serializable {

    val authType: String
        get() = attributes["challenge"]["authType"].asText()

    fun addAttribute(key: String, value: Any) {
        // Splitting on a literal dot and dropping trailing empty parts turns "a.b." into [a, b];
        // an empty key becomes an empty list and is ignored without error.
        val split = key.split(Regex("[.]")).dropLastWhile { it.isEmpty() }
        if (split.isNotEmpty()) {
            addAttribute(attributes, split, value)
        }
    }

    override fun toString(): String {
        return when {
            type == null -> MISSING_TYPE
            // The null type is checked first, so it wins over empty attributes; isEmpty(null) is
            // true when the object has no fields.
            attributes.isEmpty(null) -> NO_ATTRIBUTES
            else -> "{\"data\":{\"type\": \"$type\",\"attributes\":$attributes}}"
        }
    }


    private fun addAttribute(node: ObjectNode, keys: List<String>, value: Any) {
        val currentKey = keys[0]
        val nextKeys = keys.subList(1, keys.size)
        if (nextKeys.isEmpty()) {
            // Last key segment: the value is set directly and replaces any existing field of that
            // name, even an object; other value types are rejected.
            when (value) {
                is String -> node.set<ObjectNode>(
                    currentKey,
                    TextNode(value)
                )

                is Boolean -> node.set<JsonNode>(
                    currentKey,
                    BooleanNode.valueOf(value)
                )

                is Int -> node.set<JsonNode>(
                    currentKey,
                    IntNode(value)
                )

                is Long -> node.set<JsonNode>(
                    currentKey,
                    LongNode(value)
                )

                else -> throw JsonApiValidationException("Unimplemented type: $value")
            }
        } else if (node[currentKey] == null) {
            val nextNode = ObjectNode(JsonNodeFactory.instance)
            node.set<ObjectNode>(currentKey, nextNode)
            addAttribute(nextNode, nextKeys, value)
        } else if (!node[currentKey].isObject) {
            // For example, with a = "x" already stored, adding a.b = 1 fails here rather than
            // overwriting the text value.
            throw JsonApiValidationException("Object already existed as key: $currentKey")
        } else {
            addAttribute(node[currentKey] as ObjectNode, nextKeys, value)
        }
    }

    companion object {
        private const val MISSING_TYPE = "<missing type>"
        private const val NO_ATTRIBUTES = "<no attributes>"
    }
}
