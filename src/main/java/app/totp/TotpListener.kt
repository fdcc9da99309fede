package app.totp

import app.data.TOTP

/**
 * Receives row actions from TotpAdapter; onDelete fires when the popup's delete item is chosen.
 */
interface TotpListener {
    fun onDelete(totp: TOTP)
}
