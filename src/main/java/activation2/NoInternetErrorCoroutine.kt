/*
 * Shows the no-internet string as an error-level snackbar; the start screen launches it whenever
 * connectivity becomes disconnected.
 */
package activation2

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.landario.plusapp.R
import app.ui.common.AlertLevel
import app.ui.common.showSnackbarWithLevel

class NoInternetErrorCoroutine(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context
)
{
    suspend fun run() {
        val message = context.getString(R.string.General_Error_NoInternetConnection)
        snackbarHostState.showSnackbarWithLevel(message, AlertLevel.ERROR)
    }
}
