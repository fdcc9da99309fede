package com.landario.plusapp.data

import com.landario.plusapp.mas.api.SessionInformation

/**
 * An approved login session, one row of session_table. Times are epoch seconds; createdAt is when
 * the session started, supportDm whether it can be closed from the app (disconnect message).
 */
data class AssistedLoginSession(
    var sessionHandle: String = "",
    var username: String? = null,
    var clientName: String? = null,
    var supportDm: Boolean? = null,
    var createdAt: Long? = null,
    var expiresAt: Long? = null,
    var lastUpdatedAt: Long? = null,
    var closedAt: Long? = null,
    var status: String? = null,
    var info: String? = null,
    var additionalChallenges: String? = null,
) {
    /**
     * Takes the times and info that MAS reports for this session; absent values keep the stored
     * ones. The status is left to the caller.
     */
    fun applySessionInformation(sessionInfo: SessionInformation) {
        sessionInfo.startedAt?.let { createdAt = it }
        sessionInfo.expiresAt?.let { expiresAt = it }
        sessionInfo.updatedAt?.let { lastUpdatedAt = it }
        sessionInfo.closedAt?.let { closedAt = it }
        sessionInfo.info?.let { info = it }
    }
}
