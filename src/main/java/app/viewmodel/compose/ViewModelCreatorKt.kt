/*
 * Builds a ViewModelProvider over the owner's ViewModelStore and fetches the model from it,
 * returning the instance already stored for that class or key, or creating one with the chosen
 * factory.
 */
package app.viewmodel.compose

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

internal fun <VM : ViewModel> createViewModel(
    viewModelStoreOwner: ViewModelStoreOwner,
    modelClass: KClass<VM>,
    key: String?,
    factory: ViewModelProvider.Factory?,
    extras: CreationExtras,
): VM {
    // The factory is chosen in order: an explicit factory, then the owner's default factory, and
    // otherwise a provider built from the owner alone. The given extras are used only in the first
    // two cases.
    val provider = if (factory != null) {
        ViewModelProvider.create(
            viewModelStoreOwner.viewModelStore,
            factory,
            extras
        )
    } else if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        ViewModelProvider.create(
            viewModelStoreOwner.viewModelStore,
            viewModelStoreOwner.defaultViewModelProviderFactory,
            extras
        )
    } else {
        ViewModelProvider.create(viewModelStoreOwner)
    }
    // A key lets several instances of the same class share one store. Without a key, the provider
    // uses its default key derived from the class.
    return if (key != null) {
        provider[key, modelClass]
    } else {
        provider[modelClass]
    }
}
