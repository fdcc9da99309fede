/*
 * Shows a long info snackbar explaining that notifications are needed, with an action that opens
 * this app's page in system settings. The start screen runs it when the notification permission
 * request is denied, and it uses the settings page title as the action label.
 */
package activation2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import com.landario.plusapp.R
import app.ui.common.AlertLevel
import app.ui.common.showSnackbarWithLevel

class PermissionSettingsCoroutine(
    private val context: Context,
    private val snackbarHostState: SnackbarHostState
) {
    suspend fun run() {
        val message = context.getString(R.string.Request_Permission_Dialog_Msg_Notification)
        val title = context.getString(R.string.Settings_General_PageTitle)
        val onClick = {
            openAppSettings(context)
        }

        snackbarHostState.showSnackbarWithLevel(
            message,
            AlertLevel.INFO,
            duration = SnackbarDuration.Long,
            actionLabel = title,
            onAction = onClick
        )
    }

    private fun openAppSettings(context: Context) {
        // A "package" URI built from this app's package name selects this app's details page
        // rather than a general settings list.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }
}
