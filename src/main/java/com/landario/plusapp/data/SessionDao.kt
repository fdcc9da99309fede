package com.landario.plusapp.data

import androidx.lifecycle.LiveData

/**
 * Access to session_table; SessionDaoImpl holds the SQL. The sessions tabs read observeAllSessions
 * and observeUserSearch (all), observeActiveSessions and observeActiveSearch (online),
 * observeClosedOrApprovedSessions and observeClosedOrApprovedSearch (history).
 */
interface SessionDao {
    fun observeUserSearch(searchText: String): LiveData<List<AssistedLoginSession>>

    fun observeActiveSessions(): LiveData<List<AssistedLoginSession>>

    fun observeActiveSearch(searchText: String): LiveData<List<AssistedLoginSession>>

    suspend fun hasOpenSessions(): Boolean

    suspend fun getSessionHandles(): List<String>

    suspend fun getSessionByHandle(sessionHandle: String): AssistedLoginSession?

    fun observeClosedOrApprovedSearch(searchText: String): LiveData<List<AssistedLoginSession>>

    fun observeClosedOrApprovedSessions(): LiveData<List<AssistedLoginSession>>

    fun observeAllSessions(): LiveData<List<AssistedLoginSession>>

    fun observeHasSessions(): LiveData<Boolean?>

    suspend fun insertSession(session: AssistedLoginSession)

    suspend fun updateSession(session: AssistedLoginSession)

    suspend fun deleteNonOngoingSessions()
}
