/*
 * Three stateless settings widgets: each draws only from its parameters and reports taps through a
 * callback. The caller owns the checked and enabled values and must pass the new value back in
 * before a control changes. Every row fills the available width. The checkbox and switch rows
 * centre their parts vertically, while the action section stacks its texts above one fixed-width
 * button coloured by the AlertLevel it is given.
 */
package app.ui.advancedsettings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.common.AlertLevel
import app.ui.common.GradientButton
import app.ui.theme.Dimens

/**
 * Checkbox with a title and a helper text below it.
 */
@Composable
fun SettingsCheckbox(
    modifier: Modifier = Modifier,
    title: String,
    helperText: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // The caller's modifier comes first in the chain, and fillMaxWidth is added after it.
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Only the checkbox reacts to taps, because the row has no click handler; tapping the
        // title or the helper text does not toggle it.
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        // The 8 dp start padding keeps both texts clear of the checkbox.
        Column(modifier = Modifier.padding(start = 8.dp)) {
            Text(text = title, style = MaterialTheme.typography.titleMedium)
            Text(text = helperText, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Title with a switch at the end of the row.
 */
@Composable
fun SettingsSwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true
) {
    // SpaceBetween keeps the title at the start and the switch at the end, whatever the title's
    // length.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, style = MaterialTheme.typography.titleMedium)
        // enabled = false greys out and blocks only the switch; the title looks the same either
        // way.
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

/**
 * Header, explanation and one gradient button of the given level.
 */
@Composable
fun SettingsActionSection(
    alertType: AlertLevel,
    title: String,
    buttonTitle: String,
    alertMessage: String,
    onClickAction: () -> Unit,
    enabled: Boolean = true
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = title, style = MaterialTheme.typography.titleMedium)
        // 8 dp separates the title from its explanation, and the 16 dp spacer below sets the
        // button further apart.
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = alertMessage, style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(16.dp))
        // The button is always Dimens.buttonWidth (240 dp) wide rather than the column's width.
        // Its gradient comes from alertType: blue for INFO, coral for WARNING and ERROR.
        GradientButton(
            level = alertType,
            text = buttonTitle,
            onClick = onClickAction,
            modifier = Modifier.width(Dimens.buttonWidth),
            enabled = enabled
        )
    }
}
