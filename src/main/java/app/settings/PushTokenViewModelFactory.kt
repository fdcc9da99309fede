/*
 * Creates PushTokenViewModel from the held application and connectivity service. isAssignableFrom
 * accepts that class or a supertype, so the cast to T holds. Other classes throw
 * IllegalArgumentException, with the class name in the message.
 */
package app.settings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.telephony.NetworkConnectivityService

class PushTokenViewModelFactory(
    private val application: Application,
    private val networkConnectivityService: NetworkConnectivityService
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PushTokenViewModel::class.java)) {
            return PushTokenViewModel(application, networkConnectivityService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
