/*
 * Shows a one-time code on a full screen: a title, the code in a bordered row that copies it to
 * the clipboard when tapped, a description and a close button. A null title falls back to a string
 * resource, and a null code shows an empty row whose tap copies nothing. The copy runs in a
 * coroutine because writing a clip entry is a suspend call. The screen keeps no state of its own,
 * and closing only forwards to onClose.
 */
package activation2

import android.content.ClipData
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.toClipEntry
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.landario.plusapp.R

import app.ui.common.AlertLevel
import app.ui.common.BaseScreen
import app.ui.common.GradientButton

import kotlinx.coroutines.launch

import app.ui.theme.Dimens
import app.ui.theme.otpCode

@Composable
fun OtpShowPlusScreen(title: String? = null, otp: String? = null, onClose: () -> Unit = {}) {
    val clipboard = LocalClipboard.current
    // This scope belongs to the composition, so a pending copy is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    BaseScreen {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This weight and the 2f weight at the bottom share the leftover height 1:2. With
            // 300dp free, 100dp goes above the content and 200dp below, which places the block
            // above centre.
            Spacer(Modifier.weight(1f))
            Text(
                text = title ?: stringResource(R.string.Authentication_OfflineOTPResult_Header_GeneratedOTP),
                style = MaterialTheme.typography.headlineMedium
            )
            Spacer(Modifier.height(32.dp))
            // Modifier order matters here. The border comes before the padding, so the outline
            // encloses the 16dp inset. Clickable comes after the padding, so only the inner
            // content area reacts to taps.
            Row(
                modifier = Modifier
                    .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                    .padding(16.dp)
                    .clickable {
                        // Copies the shown code to the clipboard
                        scope.launch {
                            if (otp != null) {
                                // "OTP" is only the clip label; the code itself is the clip text.
                                val clipData = ClipData.newPlainText("OTP", otp)
                                clipboard.setClipEntry(clipData.toClipEntry())
                            }
                        }
                    },
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null code renders as an empty string, so the copy icon still shows.
                Text(
                    text = otp ?: "",
                    style = MaterialTheme.typography.otpCode
                )
                Icon(
                    Icons.Default.ContentCopy,
                    contentDescription = "Copy OTP",
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                )
            }
            Spacer(Modifier.height(32.dp))
            Text(
                text = stringResource(R.string.Authentication_OfflineOTPResult_Description),
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(32.dp))
            GradientButton(
                AlertLevel.INFO,
                stringResource(R.string.General_ButtonTitle_Close),
                onClick = { onClose() },
                modifier = Modifier.width(Dimens.buttonWidth)
            )
            // This is the bottom share of the 1:2 split described above.
            Spacer(Modifier.weight(2f))
        }
    }
}
