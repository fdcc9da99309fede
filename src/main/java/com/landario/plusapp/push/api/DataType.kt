package com.landario.plusapp.push.api

/**
 * All different api call types that is sent between the client and server.
 */
enum class DataType {

    /** Client sends request to the server to register for push. */
    REGISTER_INITIALIZE_REQUEST,

    /** Server offer to register for this client. */
    REGISTER_INITIALIZE_RESPONSE,

    /** Client have accepted to register, requests registration on the server. */
    REGISTER_FINALIZE_REQUEST,

    /** Client sends request to the server to unregister. */
    UNREGISTER_REQUEST,


    /** Client unregister response.*/
    UNREGISTER_RESPONSE,

    /** Client registration response. */
    REGISTER_FINALIZE_RESPONSE,

    /** Client requests push data from the server (answered with FETCH_PAYLOAD_RESPONSE). */
    FETCH_PAYLOAD_REQUEST,

    /** Push payload containing data for login. */
    FETCH_PAYLOAD_RESPONSE,

    /** Client requests the server to authenticate Touch Accept. */
    ACCEPT_TOUCH_REQUEST,

    /** Server response if Touch Accept request was successful. */
    ACCEPT_TOUCH_RESPONSE,

    /** Client sends request to the server to authenticate One Time Password. */
    AUTHENTICATE_REQUEST,

    /** Server response if One Time Password was successful. */
    AUTHENTICATE_RESPONSE
}
