/*
 * Adds four ImageVector extension properties to MainIcons.MainRounded, each a getter that returns
 * a rounded Material icon from Icons.Rounded, so callers reach them as if they were members of
 * MainRounded.
 */
package roundedicons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DateRange
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import icons.MainIcons

// Placeholder shapes from material-icons-core for the drawer entries.
val MainIcons.MainRounded.NoInternet: ImageVector get() = Icons.Rounded.Lock
val MainIcons.MainRounded.Clock: ImageVector get() = Icons.Rounded.DateRange
val MainIcons.MainRounded.SettingsAlt: ImageVector get() = Icons.Rounded.Settings
val MainIcons.MainRounded.Info: ImageVector get() = Icons.Rounded.Info
