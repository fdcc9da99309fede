/*
 * Holds one navigation drawer entry: label, composable icon and click action.
 */
package navigation

import androidx.compose.runtime.Composable

data class DrawerItemData(
    val text: String,
    val icon: @Composable () -> Unit,
    val onClick: () -> Unit,
)
