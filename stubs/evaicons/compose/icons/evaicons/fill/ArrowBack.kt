// Stand-in for the compose eva-icons library (not served here): EvaIcons.Fill.ArrowBack.
package compose.icons.evaicons.fill

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.graphics.vector.ImageVector
import compose.icons.evaicons.FillGroup

val FillGroup.ArrowBack: ImageVector
    get() = Icons.AutoMirrored.Filled.ArrowBack
