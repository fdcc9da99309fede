/*
 * Lists the type names that Data carries in its type field and writes into the envelope.
 */
package com.landario.common.jsonApi

enum class DataType {
    REGISTER_INITIALIZE_REQUEST,
    REGISTER_INITIALIZE_RESPONSE,
    REGISTER_FINALIZE_REQUEST,
    UNREGISTER_REQUEST,
    UNREGISTER_RESPONSE,
    REGISTER_FINALIZE_RESPONSE,
    FETCH_PAYLOAD_REQUEST,
    FETCH_PAYLOAD_RESPONSE,
    ACCEPT_TOUCH_REQUEST,
    ACCEPT_TOUCH_RESPONSE,
    AUTHENTICATE_REQUEST,
    AUTHENTICATE_RESPONSE
}
