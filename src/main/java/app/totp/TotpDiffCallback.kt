/*
 * Supplies the item and content checks that TotpAdapter's ListAdapter runs when a new TOTP list is
 * submitted.
 */
package app.totp

import androidx.recyclerview.widget.DiffUtil
import com.landario.plusapp.data.TOTP

object TotpDiffCallback : DiffUtil.ItemCallback<TOTP>() {

    override fun areItemsTheSame(oldItem: TOTP, newItem: TOTP): Boolean {
        return false
    }

    override fun areContentsTheSame(oldItem: TOTP, newItem: TOTP): Boolean {
        return oldItem.id == newItem.id
    }
}
