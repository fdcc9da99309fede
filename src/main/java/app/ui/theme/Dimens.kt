package app.ui.theme

import androidx.compose.ui.unit.dp

/**
 * The one set of screen dimensions.
 */
object Dimens {
    val topPadding = 48.dp
    val buttonWidth = 240.dp
    val snackbarBottomPadding = 32.dp
}
