/*
 * Builds a TotpViewModel around its TotpDao when a ViewModelProvider asks; any other requested
 * class throws IllegalArgumentException.
 */
package app.totp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.landario.plusapp.data.TotpDao

class TotpViewModelFactory(
    private val totpDao: TotpDao
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for TotpViewModel itself or any supertype of it.
        if (modelClass.isAssignableFrom(TotpViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TotpViewModel(totpDao) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
