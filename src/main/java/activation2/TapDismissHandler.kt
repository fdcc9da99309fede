package activation2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

// Clears the focus when the user taps on the screen
class TapDismissHandler(
    private val focusManager: FocusManager
) {
    /**
     * detectTapGestures suspends for as long as the pointer input scope lives. Each tap clears
     * focus.
     */
    suspend fun handleTap(scope: PointerInputScope) {
        scope.detectTapGestures {
            focusManager.clearFocus()
        }
    }
}
