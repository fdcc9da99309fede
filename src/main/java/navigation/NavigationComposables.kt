/*
 * Holds the icon lambdas shown by the drawer items, one per screen, each drawing a rounded vector
 * with the Material 3 Icon. As object properties, each lambda is created once and reused by every
 * buildDrawerItems call.
 */
package navigation

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import icons.MainIcons.MainRounded
import icons.SecondaryRounded

import roundedicons.Clock
import roundedicons.Info
import roundedicons.NoInternet
import roundedicons.SettingsAlt

import secondaryicons.TOS

/**
 * Shared icon composables for navigation drawer items.
 */
object NavigationComposables {
    /**
     * A null content description marks the icon as decorative, so accessibility services read only
     * the item's label.
     */
    val offlineOtpIcon: @Composable () -> Unit = {
        Icon(imageVector = MainRounded.NoInternet, contentDescription = null)
    }

    val timeBasedOtpIcon: @Composable () -> Unit = {
        Icon(imageVector = MainRounded.Clock, contentDescription = null)
    }

    val sessionsIcon: @Composable () -> Unit = {
        Icon(imageVector = SecondaryRounded.TOS, contentDescription = null)
    }

    val settingsIcon: @Composable () -> Unit = {
        Icon(imageVector = MainRounded.SettingsAlt, contentDescription = null)
    }

    val aboutIcon: @Composable () -> Unit = {
        Icon(imageVector = MainRounded.Info, contentDescription = null)
    }
}
