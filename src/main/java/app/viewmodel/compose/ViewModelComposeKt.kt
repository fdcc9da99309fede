/*
 * Gets or creates a ViewModel of a given class from inside a composable, filling in the owner and
 * creation extras by default before passing everything to createViewModel.
 */
package app.viewmodel.compose

import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * When no owner is passed and LocalViewModelStoreOwner.current is null, checkNotNull throws
 * IllegalStateException with the message below, before any model is looked up.
 */
@Composable
public fun <VM : ViewModel> viewModelWithDefaults(
    modelClass: KClass<VM>,
    viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    },
    key: String? = null,
    factory: ViewModelProvider.Factory? = null,
    extras: CreationExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        // Extras default to the owner's own creation extras when it has a default factory, and to
        // CreationExtras.Empty otherwise.
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    },
): VM = createViewModel(
    viewModelStoreOwner = viewModelStoreOwner,
    modelClass = modelClass,
    key = key,
    factory = factory,
    extras = extras,
)
