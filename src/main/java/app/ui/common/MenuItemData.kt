/*
 * Pairs a menu label with the action that runs when the item is picked.
 */
package app.ui.common

data class MenuItemData(
    val text: String, 
    val onClick: () -> Unit
)
