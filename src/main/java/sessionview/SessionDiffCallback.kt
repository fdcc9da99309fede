/*
 * Tells ListAdapter which rows show the same session, matched by sessionHandle, and whether a row
 * needs rebinding.
 */
package sessionview

import androidx.recyclerview.widget.DiffUtil
import com.landario.plusapp.data.AssistedLoginSession

object SessionDiffCallback : DiffUtil.ItemCallback<AssistedLoginSession>() {
    override fun areItemsTheSame(
        oldItem: AssistedLoginSession,
        newItem: AssistedLoginSession
    ): Boolean {
        return oldItem.sessionHandle == newItem.sessionHandle
    }

    override fun areContentsTheSame(
        oldItem: AssistedLoginSession,
        newItem: AssistedLoginSession
    ): Boolean {
        // Only status is compared, so a change to any other field with the same status does not
        // rebind the row.
        return oldItem.status == newItem.status
    }
}
