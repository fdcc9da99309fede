package secondaryicons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.List
import androidx.compose.ui.graphics.vector.ImageVector
import icons.SecondaryRounded

// Placeholder shape from material-icons-core for the sessions drawer entry.
val SecondaryRounded.TOS: ImageVector get() = Icons.AutoMirrored.Rounded.List
