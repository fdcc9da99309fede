/*
 * Shows TOTP entries in a RecyclerView, each row with its code, label, issuer and a countdown to
 * the next code. New lists go through ListAdapter, which compares them with TotpDiffCallback.
 * Tapping a row opens a popup menu, and its delete entry is passed to the TotpListener given at
 * construction. Each row shows the countdown as of its last bind.
 */
package app.totp

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.landario.plusapp.data.TOTP
import app.ui.binding.TotpRowItemBinding
import com.landario.plusapp.R

class TotpAdapter(private val listener: TotpListener) :

    ListAdapter<TOTP, TotpAdapter.TotpViewHolder>(TotpDiffCallback) {
    private lateinit var binding: TotpRowItemBinding

    override fun onBindViewHolder(holder: TotpViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // The click listener is set on every bind, so it captures the item now bound at this
        // position.
        holder.itemView.setOnClickListener {
            showPopupMenu(item, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TotpViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        binding = TotpRowItemBinding.inflate(inflater, parent, false)
        return TotpViewHolder(binding.root)
    }

    private fun showPopupMenu(totp: TOTP, view: View) {
        // The menu is anchored to the row's progress bar, not to the tapped row as a whole.
        val popupMenu = PopupMenu(view.context, view.findViewById(R.id.totpProgressBar))
        popupMenu.inflate(R.menu.popup_menu_totp_item)
        popupMenu.setOnMenuItemClickListener { menuItem ->
            onMenuItemClick(totp, menuItem)
        }
        popupMenu.show()
    }

    /**
     * Returns true only for the delete item, which marks the click as handled; any other id
     * returns false.
     */
    private fun onMenuItemClick(totp: TOTP, menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.delete_totp -> {
                listener.onDelete(totp)
                true
            }

            else -> false
        }
    }

    class TotpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val valueView: TextView = itemView.findViewById(R.id.totpValue)
        private val labelView: TextView = itemView.findViewById(R.id.totpLabel)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.totpProgressBar)
        private val progressTextView: TextView = itemView.findViewById(R.id.totpProgressTextView)


        fun bind(totp: TOTP) {
            // A null code clears the field. Otherwise a space goes at the midpoint: 123456
            // shows as 123 456, and 12345 shows as 12 345.
            valueView.text = totp.code?.let {
                    StringBuilder(it).insert(it.length / 2, " ").toString()
            } ?: ""
            labelView.text = "${totp.label} (${totp.issuer})"
            val period = totp.period
            // Seconds left in the current window: a period of 30 at epoch second 100 gives 30 - 10
            // = 20, and the bar gets 20 * 100 / 30 = 66. It expects a non-zero period.
            val progress = period - (System.currentTimeMillis() / 1000) % period
            progressTextView.text = progress.toString()
            progressBar.setProgress((progress * 100 / totp.period).toInt())

        }


    }
}
