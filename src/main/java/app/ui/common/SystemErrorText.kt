/*
 * Shows an error icon beside a line of body text in a horizontal row. The row centers both items
 * vertically, puts 16dp between them and adds 8dp padding after the caller's modifier.
 */
package app.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.landario.plusapp.R

@Composable
fun SystemErrorText(
    modifier: Modifier = Modifier,
    text: String = ""
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        modifier = modifier.padding(8.dp)
    ) {
        // With a null content description, accessibility services treat the icon as decorative, so
        // only the text is announced.
        Image(
            painter = painterResource(id = R.drawable.ic_error),
            contentDescription = null,
            modifier = Modifier.size(36.dp)
        )
        // Center alignment affects lines inside the text's own width, which matters when a long
        // message wraps.
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier,
            textAlign = TextAlign.Center
        )
    }
}
