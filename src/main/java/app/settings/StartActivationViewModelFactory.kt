/*
 * Creates StartActivationViewModel from the held application and connectivity service.
 * isAssignableFrom accepts that class or any supertype, so the unchecked cast to T holds. Any
 * other class throws IllegalArgumentException.
 */
package app.settings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.telephony.NetworkConnectivityService

class StartActivationViewModelFactory(
    private val application: Application,
    private val networkConnectivityService: NetworkConnectivityService
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(StartActivationViewModel::class.java)) {
            return StartActivationViewModel(
                application,
                networkConnectivityService
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
