/*
 * Shows an error page inside BaseScreen as one centered column holding a title, an error icon, a
 * message and a close button. A null title or message falls back to a string resource, and the
 * button only calls onClose, which does nothing by default.
 */
package activation2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ui.common.AlertLevel
import app.ui.common.BaseScreen
import app.ui.common.GradientButton
import app.ui.theme.Dimens
import com.landario.plusapp.R

@Composable
fun ErrorScreen(
    title: String? = null,
    message: String? = null,
    onClose: () -> Unit = fun() {}
) = BaseScreen {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Together with the weight(2f) spacer at the bottom, this splits the leftover height 1:2,
        // so the content sits about a third of the way down rather than in the middle.
        Spacer(modifier = Modifier.weight(1f))

        Text(
            title ?: stringResource(R.string.General_Error_Title_Error),
            style = MaterialTheme.typography.headlineLarge
        )

        Spacer(modifier = Modifier.height(24.dp))

        // The null contentDescription marks the icon as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource(R.drawable.ic_error),
            contentDescription = null,
            modifier = Modifier.size(48.dp)
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Centered alignment keeps long messages tidy when they wrap onto several lines under the
        // centered title.
        Text(
            message ?: stringResource(R.string.General_Error_Message_Error),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(modifier = Modifier.height(24.dp))

        // The fixed width from Dimens keeps the button the same size whatever the label's length.
        GradientButton(
            AlertLevel.INFO,
            stringResource(R.string.General_ButtonTitle_Close),
            onClick = onClose,
            modifier = Modifier.width(Dimens.buttonWidth)
        )

        Spacer(modifier = Modifier.weight(2f))
    }
}
