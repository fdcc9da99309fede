package com.landario.plusapp.data

import androidx.lifecycle.LiveData

/**
 * Access to totp_table; TotpDao_Impl holds the SQL.
 */
interface TotpDao {
    fun searchTotps(searchText: String): LiveData<List<TOTP>>

    suspend fun insertTotp(totp: TOTP): Long

    suspend fun deleteTotp(totp: TOTP)
}
