/*
 * Signals a missing key path or a rejected attribute value.
 */
package com.landario.common.jsonApi

class JsonApiValidationException(s: String) : IllegalArgumentException(s)
