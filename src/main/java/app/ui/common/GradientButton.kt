/*
 * Draws a pill-shaped button whose background is a vertical gradient chosen by alert level. The
 * gradient is painted on a clipped Box, and a transparent Material3 Button sits on top of it. The
 * enabled flag picks either the three-stop gradient or a flat inactive brush. Disabled text fades
 * to 60% white.
 */
package app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import app.ui.theme.infoGradientEnd
import app.ui.theme.infoGradientMiddle
import app.ui.theme.infoGradientStart
import app.ui.theme.infoInactiveColor
import app.ui.theme.warningGradientEnd
import app.ui.theme.warningGradientMiddle
import app.ui.theme.warningGradientStart

@Composable
fun GradientButton(
    level: AlertLevel = AlertLevel.INFO,
    text: String,
    textStyle: TextStyle = MaterialTheme.typography.titleMedium,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean = true
){
    // Vertical gradients running from the top edge to the full height
    val gradient = Brush.linearGradient(
        colors = when (level) {
            AlertLevel.INFO -> listOf(
                infoGradientStart,
                infoGradientMiddle,
                infoGradientEnd
            )
            // WARNING and ERROR map to the same warning colors, so the two levels look identical
            // on this button.
            AlertLevel.WARNING, AlertLevel.ERROR -> listOf(
                warningGradientStart,
                warningGradientMiddle,
                warningGradientEnd
            )
        },
        start = Offset(0f, 0f),
        end = Offset(0f, Float.POSITIVE_INFINITY)
    )

    // Listing one color twice gives a flat fill that is still a Brush. WARNING and ERROR reuse
    // warningGradientEnd as their inactive color.
    val inActiveGradient = Brush.linearGradient(
        colors = when (level) {
            AlertLevel.INFO -> listOf(
                infoInactiveColor,
                infoInactiveColor
            )
            AlertLevel.WARNING, AlertLevel.ERROR -> listOf(
                warningGradientEnd,
                warningGradientEnd
            )
        },
        start = Offset(0f, 0f),
        end = Offset(0f, Float.POSITIVE_INFINITY)
    )

    // Clipping before painting the background keeps the gradient inside the 50.dp corners. In the
    // reverse order, a square rectangle would show behind the pill.
    val buttonBackgroundModifier = modifier
        .clip(RoundedCornerShape(50.dp))
        .background(if (enabled) gradient else inActiveGradient)

    Box(
        modifier = buttonBackgroundModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Transparent containers in both states let the Box's brush show through. Only the content
        // color changes when the button is disabled.
        val colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.White,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color.White.copy(alpha = 0.6f)
        )

        // The 50.dp shape matches the Box clip. The caller's modifier sizes the Box alone, and the
        // Button fills its width.
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            shape = RoundedCornerShape(50.dp),
            colors = colors
        ) {
            // The 4.dp vertical padding adds to the Button's own content padding, so the button
            // grows taller by 8.dp.
            Text(
                text = text,
                modifier = Modifier.padding(vertical = 4.dp),
                style = textStyle
            )
        }
    }
}
