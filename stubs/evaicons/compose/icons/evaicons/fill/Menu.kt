// Stand-in for the compose eva-icons library (not served here): EvaIcons.Fill.Menu.
package compose.icons.evaicons.fill

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.ui.graphics.vector.ImageVector
import compose.icons.evaicons.FillGroup

val FillGroup.Menu: ImageVector
    get() = Icons.Filled.Menu
