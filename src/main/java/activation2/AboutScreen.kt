/*
 * Builds an about page inside BaseScreen from a top bar plus three centered items, in order: a
 * title, the caller's version text and a linkable description. The top bar's back button calls the
 * caller's onBackPressed. Every string except the version comes from resources.
 */
package activation2

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ui.common.BaseScreen
import app.ui.common.LinkableText
import app.ui.common.TopBarWithBackButton
import app.ui.theme.Dimens
import com.landario.plusapp.R

/**
 * versionText is shown exactly as given. onBackPressed is only handed to the top bar, so the
 * screen keeps no navigation state of its own.
 */
@Composable
fun AboutScreen(
    versionText: String,
    onBackPressed: () -> Unit
) {
    BaseScreen(
        topBar = {
            TopBarWithBackButton(
                title = stringResource(id = R.string.MenuItem_About),
                onBackPressed = onBackPressed
            )
        }
    ) {
        // Only the title takes Dimens.topPadding. The later items get their gaps from the fixed
        // spacers.
        Text(
            text = stringResource(id = R.string.HelpPage_Text_Title),
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = Dimens.topPadding),
        )
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = versionText,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(16.dp))
        // The 4.dp horizontal padding insets this paragraph slightly, unlike the full-width texts
        // above it.
        LinkableText(
            text = stringResource(id = R.string.HelpPage_Text_AboutLandario),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            textAlign = TextAlign.Center
        )
    }

}
