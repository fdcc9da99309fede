package model

/**
 * The user's answer to a touch accept request.
 */
enum class ResultCode {
    ACCEPT,
    REJECT
}
