/*
 * Shows an error message as a snackbar at the given level, then tells the view model to stop
 * loading once that call returns.
 */
package activation2

import androidx.compose.material3.SnackbarHostState
import app.settings.StartActivationViewModel
import app.ui.common.AlertLevel
import app.ui.common.showSnackbarWithLevel

internal class ActivationStatusCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val message: String,
    private val level: AlertLevel,
    private val viewModel: StartActivationViewModel
) {
    suspend fun run() {
        snackbarHostState.showSnackbarWithLevel(message, level)
        viewModel.stopLoading()
    }
}
