package app.telephony

import android.content.Context

object NetworkAvailabilityChecker {
    fun isAvailable(context: Context): Boolean {
        // The result comes entirely from w3.l_2; this object adds no checks of its own.
        return w3.l_2.b(context).a()
    }
}
