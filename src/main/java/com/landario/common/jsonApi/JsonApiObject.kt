/*
 * Wraps a JSON API document for Jackson: a Data member, an optional errors array and a status,
 * with null fields left out. Typed getters resolve a dotted key through the data attributes via
 * getJsonNode, which throws JsonApiValidationException on a missing segment. The getters with a
 * default catch that and return it; the OrThrow ones let it propagate. Setting errors marks the
 * document as failed, and toString then shows the error summary instead of the data.
 */
package com.landario.common.jsonApi

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.landario.common.jsonApi.dto.LocalisedString
import java.io.Serializable

/**
 * A more manageable JSON API object
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class JsonApiObject @JsonCreator constructor() : Serializable {

    @JsonProperty
    internal var data: Data = Data()

    @JsonProperty
    private var errors: ArrayNode? = null

    @JsonProperty
    private var status: String? = null

    /**
     * Throws NullPointerException when data has no type, as in objects built by
     * create504ErrorResp.
     */
    val type: DataType
        @JsonIgnore
        get() = data.type!!

    internal constructor(type: DataType) : this(){
        this.data = Data(type)
    }

    private fun setErrors(errors: ArrayNode): JsonApiObject {
        this.errors = errors
        return this
    }

    fun addAttribute(key: String, value: Any) {
        data.addAttribute(key, value)
    }

    @JsonIgnore
    fun getBoolean(key: String, defaultValue: Boolean?): Boolean? {
        // The default is returned only when the key path is missing; a present node goes through
        // Jackson's asBoolean conversion, so text "true" gives true and an object gives false.
        return try {
            getJsonNode(key, data).asBoolean()
        } catch (e: JsonApiValidationException) {
            defaultValue
        }
    }

    val error: String
        @JsonIgnore
        get() {
            // Entries are joined with no separator, and appending a JsonNode writes its JSON form,
            // so a code GATEWAY_TIMEOUT appears with its quotes.
            val result = StringBuilder()
            errors?.forEach {
                val errorCode: JsonNode? = it[ERROR_CODE]
                val errorDesc: JsonNode? = it[ERROR_TITLE]
                if (errorCode != null && errorCode.isTextual) {
                    result.append(errorCode)
                }
                if (errorDesc != null && errorDesc.isTextual) {
                    result.append(" [$errorDesc]")
                }
            }
            return result.toString()
        }

    @JsonIgnore
    fun getLocalisedString(key: String, defaultValue: LocalisedString?): LocalisedString? {
        return try {
            val node = getJsonNode(key, data)
            LocalisedString.parse(node)
        } catch (e: JsonApiValidationException) {
            defaultValue
        }
    }

    @JsonIgnore
    fun getLocalisedStringOrThrow(key: String): LocalisedString {
        val node = getJsonNode(key, data)
        return LocalisedString.parse(node)
    }

    @JsonIgnore
    fun getLong(key: String, defaultValue: Long?): Long? {
        // A present node that cannot be converted yields 0, not the default.
        return try {
            getJsonNode(key, data).asLong()
        } catch (e: JsonApiValidationException) {
            defaultValue
        }
    }

    @JsonIgnore
    fun getNodeString(key: String, defaultValue: String?): String? {
        return try {
            val node = getJsonNode(key, data)
            // Returns the node as JSON text, so a text node comes back quoted, unlike getString.
            objectMapper.writeValueAsString(node)
        } catch (e: JsonApiValidationException) {
            defaultValue
        }
    }

    @JsonIgnore
    fun getString(key: String, defaultValue: String?): String? {
        return try {
            getJsonNode(key, data).asText()
        } catch (e: JsonApiValidationException) {
            defaultValue
        }
    }

    @JsonIgnore
    fun getStringOrThrow(key: String): String {
        return getJsonNode(key, data).asText()
    }

    fun hasFailed(): Boolean {
        return errors != null
    }

    override fun toString(): String {
        return if (!hasFailed()) {
            data.toString()
        } else {
            error
        }
    }

    companion object {

        private const val ERROR_CODE = "code"
        private const val ERROR_TITLE = "title"

        private val objectMapper: ObjectMapper = jacksonObjectMapper()

        private fun getJsonNode(key: String, data: Data): JsonNode {
            // Uses the same split as Data.addAttribute, so keys written there resolve here.
            val split = key.split(Regex("[.]")).dropLastWhile { it.isEmpty() }
            var node: JsonNode = data.attributes
            var currentKey: String? = null
            if (split.isEmpty()) {
                throw JsonApiValidationException("Key is empty: $key")
            } else if (node.isEmpty(null)) {
                throw JsonApiValidationException("Failed to find any attributes in data")
            }
            // For example, with attributes {challenge:{authType:"X"}}, "challenge.authType" ends
            // on the text node X, while "challenge.foo" throws "Key foo is missing at
            // challenge.foo".
            for (k in split) {
                currentKey = currentKey?.let { "$it.$k" } ?: k
                if (node.has(k)) {
                    node = node[k]
                } else {
                    throw JsonApiValidationException("Key $k is missing at $currentKey")
                }
            }
            return node
        }

        /**
         * Builds a failed response with one error coded GATEWAY_TIMEOUT and an untyped Data, so
         * hasFailed is true.
         */
        fun create504ErrorResp(): JsonApiObject {
            val errorsArr = objectMapper.createArrayNode()
            val errorNode = objectMapper.createObjectNode()
            errorNode.put(ERROR_CODE, "GATEWAY_TIMEOUT")
            errorsArr.add(errorNode)
            return JsonApiObject().setErrors(errorsArr)
        }

    }
}
