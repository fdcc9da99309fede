/*
 * The adapter invokes this callback when the user picks delete on a row.
 */
package app.totp

import com.landario.plusapp.data.TOTP

interface TotpListener {
    fun onDelete(totp: TOTP)
}
