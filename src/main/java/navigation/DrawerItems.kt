/*
 * Creates the navigation drawer's entries and the actions that open each screen. buildDrawerItems
 * builds all five entries in a fixed order, each pairing a label with an icon from
 * NavigationComposables and a click lambda that calls one of the private open helpers, then drops
 * entries by their label. Each helper starts one activity from the passed context.
 */
package navigation

import android.content.Context
import android.content.Intent

import com.landario.plusapp.activities.AboutActivity
import com.landario.plusapp.activities.OtpOfflineActivity
import com.landario.plusapp.activities.SessionsActivity
import com.landario.plusapp.activities.SettingsActivity
import com.landario.plusapp.activities.TotpActivity

/**
 * Builds the list of drawer items based on current activation and session state.
 */
fun buildDrawerItems(
    context: Context,
    isActivated: Boolean,
    hasAnySession: Boolean,
): List<DrawerItemData> {
    // The order of this list is the display order, and filter keeps that relative order.
    return listOf(
        DrawerItemData("Offline OTP", NavigationComposables.offlineOtpIcon) {
            openOfflineOtp(context)
        },
        DrawerItemData("Time-based OTP", NavigationComposables.timeBasedOtpIcon) {
            openTotp(context)
        },
        DrawerItemData("Approved Sessions", NavigationComposables.sessionsIcon) {
            openSessions(context)
        },
        DrawerItemData("Settings", NavigationComposables.settingsIcon) {
            openSettings(context)
        },
        DrawerItemData("About", NavigationComposables.aboutIcon) {
            openAbout(context)
        },
    ).filter {
        // Entries are matched by their display text, so a label changed above but not here falls
        // into the else branch and is always shown; for example isActivated false and
        // hasAnySession true leaves four entries, without Offline OTP.
        when (it.text) {
            "Offline OTP" -> isActivated
            "Approved Sessions" -> hasAnySession
            else -> true
        }
    }
}

/**
 * Each helper below builds an explicit intent for one activity class and starts it from the
 * caller's context.
 */
private fun openOfflineOtp(context: Context) {
    val intent = Intent(context, OtpOfflineActivity::class.java)
    context.startActivity(intent)
}

private fun openTotp(context: Context) {
    val intent = Intent(context, TotpActivity::class.java)
    context.startActivity(intent)
}

private fun openSessions(context: Context) {
    val intent = Intent(context, SessionsActivity::class.java)
    context.startActivity(intent)
}

private fun openSettings(context: Context) {
    val intent = Intent(context, SettingsActivity::class.java)
    context.startActivity(intent)
}

private fun openAbout(context: Context) {
    val intent = Intent(context, AboutActivity::class.java)
    context.startActivity(intent)
}
