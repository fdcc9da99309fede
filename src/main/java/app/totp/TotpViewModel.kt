/*
 * Exposes the stored TOTP list filtered by a search text, and forwards inserts and deletes to
 * TotpDao.
 */
package app.totp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import com.landario.plusapp.data.TOTP
import com.landario.plusapp.data.TotpDao

class TotpViewModel(private val totpDao: TotpDao) : ViewModel() {


    private val searchQuery = MutableLiveData("")


    /**
     * Each value passed to setSearchText replaces the observed list with a new searchTotps result.
     */
    val totps: LiveData<List<TOTP>> = searchQuery.switchMap { searchText ->
        totpDao.searchTotps(searchText)
    }


    suspend fun insertTotp(totp: TOTP): Long {
        return totpDao.insertTotp(totp)
    }

    suspend fun deleteTotp(totp: TOTP) {
        totpDao.deleteTotp(totp)
    }

    /**
     * Assigns value directly, so it must be called on the main thread.
     */
    fun setSearchText(searchText: String) {
        searchQuery.value = searchText
    }
}
