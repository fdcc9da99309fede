/*
 * Builds the MAS client URLs from the stored base URI on every call.
 */
package mas.events

import app.prefs.PlusAppPreferences

object MasEndpoints {
    private fun baseUrl(): String = "${PlusAppPreferences.masBaseUri}/api/v1/client"

    fun fetchEventsUrl(): String = "${baseUrl()}/fetch-events"
    fun sendEventUrl(): String = "${baseUrl()}/send-event"
}
