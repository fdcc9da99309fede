/*
 * Builds SettingsViewModel for a ViewModelProvider, passing in the stored application and
 * connectivity service.
 */
package app.settings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.telephony.NetworkConnectivityService

class SettingsViewModelFactory(
    private val application: Application,
    private val networkConnectivityService: NetworkConnectivityService
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast holds because T was just checked to accept SettingsViewModel; any other class
        // throws.
        if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SettingsViewModel(application, networkConnectivityService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
