/*
 * A text-style dropdown whose row shows selectedItem with an arrow and opens a DropdownMenu
 * listing items. Only the open/closed flag is kept here. The selection stays with the caller,
 * which must pass the picked string back as selectedItem before the row text changes.
 */
package app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows the selected item; a tap opens the list, and picking an item closes it.
 */
@Composable
fun LandarioDropdownMenu(
    modifier: Modifier = Modifier,
    items: List<String>,
    selectedItem: String,
    onItemSelected: (String) -> Unit
) {
    // The menu starts closed, and remember keeps this flag across recompositions.
    var expanded by remember { mutableStateOf(false) }
    // The Box is the menu's anchor, so the list opens from the row.
    Box(modifier) {
        Row(
            modifier = Modifier.clickable { expanded = true }.padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // selectedItem is shown as given; nothing checks that it is one of items.
            Text(selectedItem, style = MaterialTheme.typography.bodyMedium)
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        }
        // Dismissing by tapping outside the menu or pressing back only closes it; onItemSelected
        // is not called.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            for (item in items) {
                // Each entry closes the menu and then reports its own string. With duplicate
                // strings the caller cannot tell which entry was picked, and an empty items list
                // opens an empty menu.
                DropdownMenuItem(
                    text = { Text(item) },
                    onClick = {
                        expanded = false
                        onItemSelected(item)
                    }
                )
            }
        }
    }
}
