/*
 * Wraps content in MaterialTheme with one fixed dark scheme built from the app's colours. There is
 * no light or dynamic scheme, so the look stays the same whatever the system setting.
 */
package app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Light text on the dark background image of BaseScreen.
private val PlusAppColorScheme = darkColorScheme(
    primary = infoGradientMiddle,
    secondary = TitleAccent,
    background = Color.Black,
    onBackground = Color.White,
    error = warningGradientEnd
)

@Composable
fun PlusAppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = PlusAppColorScheme, content = content)
}
