package app.telephony

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationAvailabilityChecker {
    fun isAvailable(context: Context): Boolean {
        // The result comes entirely from NotificationManagerCompat; this object adds no checks of its own.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
