/*
 * Supplies the ViewModelStoreOwner for composables, preferring one provided through the
 * composition local (null by default) and otherwise falling back to the owner found on the current
 * View tree.
 */
package app.viewmodel.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.ViewModelStoreOwner

public object LocalViewModelStoreOwner {
    private val localStoreOwner = compositionLocalOf<ViewModelStoreOwner?> {
        null
    }

    public val current: ViewModelStoreOwner?
        @Composable
        get() = localStoreOwner.current
            ?: findViewTreeViewModelStoreOwner()
}
