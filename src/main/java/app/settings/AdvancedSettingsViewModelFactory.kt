/*
 * Builds AdvancedSettingsViewModel for ViewModelProvider from the given application and
 * connectivity service, and rejects any other class with IllegalArgumentException.
 */
package app.settings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.telephony.NetworkConnectivityService

/**
 * Factory for creating ViewModel instances with dependencies.
 * This allows proper dependency injection into ViewModels.
 */
class AdvancedSettingsViewModelFactory(
    private val application: Application,
    private val networkConnectivityService: NetworkConnectivityService
) : ViewModelProvider.Factory {
    
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes when modelClass is AdvancedSettingsViewModel or one of its supertypes, such
        // as ViewModel, so the unchecked cast below holds.
        if (modelClass.isAssignableFrom(AdvancedSettingsViewModel::class.java)) {
            return AdvancedSettingsViewModel(application, networkConnectivityService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
