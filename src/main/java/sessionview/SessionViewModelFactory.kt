/*
 * Creates a SessionViewModel holding the given SessionDao for ViewModelProvider.
 */
package sessionview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.landario.plusapp.data.SessionDao

class SessionViewModelFactory(private val sessionDao: SessionDao) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class that is not assignable from SessionViewModel raises
        // IllegalArgumentException.
        return if (modelClass.isAssignableFrom(SessionViewModel::class.java)) {
            SessionViewModel(
                sessionDao
            ) as T
        } else throw IllegalArgumentException("Unknown ViewModel class")
    }
}
