package app.ui.common

import androidx.annotation.DrawableRes
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource

/**
 * Icon from a vector; tint Color.Unspecified keeps the vector's own colours.
 */
@Composable
fun AppIcon(
    imageVector: ImageVector,
    contentDescription: String? = null,
    tint: Color,
    modifier: Modifier = Modifier
) {
    Icon(imageVector = imageVector, contentDescription = contentDescription, modifier = modifier, tint = tint)
}

/**
 * Icon from a drawable resource (the logos of the top bars).
 */
@Composable
fun AppIcon(
    @DrawableRes resId: Int,
    contentDescription: String? = null,
    tint: Color,
    modifier: Modifier = Modifier
) {
    Icon(painter = painterResource(resId), contentDescription = contentDescription, modifier = modifier, tint = tint)
}
