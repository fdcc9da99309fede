/*
 * Shows assisted-login sessions as RecyclerView rows, one per AssistedLoginSession. New lists
 * arrive through ListAdapter, which uses SessionDiffCallback to pick the rows to rebind.
 * onBindViewHolder then calls bind to set text, colors, chronometer and background, and calls
 * bindClick to send taps to the SessionListener. A row's chronometer keeps running between binds,
 * so onViewRecycled must stop and reset it before the holder is reused.
 */
package sessionview

import android.graphics.Color
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.landario.plusapp.R
import app.ui.binding.SessionRowItemBinding
import com.landario.plusapp.data.AssistedLoginSession
import com.landario.plusapp.sessionview.MyChronometer
import sessionview.TimeFormatter.formatSessionTime
import sessionview.TimeFormatter.formatTimestamp
import sessionview.TimeFormatter.toElapsedRealtime

class SessionAdapter(
    private val listener: SessionListener,
    private val tabId: Int
) :
    ListAdapter<AssistedLoginSession,
            SessionAdapter.SessionViewHolder>(
        SessionDiffCallback
    ) {


    companion object {
        private val TAG = SessionAdapter::class.java.name
        private val ONGOING_COLOR = Color.rgb(0, 163, 130)
        private val CLOSED_COLOR = Color.rgb(221, 10, 81)
        private val CLOSING_COLOR = Color.rgb(0, 163, 130)
    }

    /**
     *  Notifies the listener when items were added
     */
    override fun onCurrentListChanged(
        previousList: MutableList<AssistedLoginSession>,
        currentList: MutableList<AssistedLoginSession>
    ) {
        // Only growth in size counts: going from 3 to 5 items calls onItemsInserted, but replacing
        // an item at a constant 5, or shrinking, does not.
        if (previousList.size < currentList.size) {
            listener.onItemsInserted()
        }
    }

    interface SessionListener {
        fun onSessionSelected(session: AssistedLoginSession)
        fun onItemsInserted()
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        val session = getItem(position)
        // bind runs before bindClick, and the click listener is set again on every bind, so a
        // reused row reports its current session rather than the one it showed before.
        holder.bind(tabId, session)
        holder.bindClick(session, listener)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val itemBinding = SessionRowItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SessionViewHolder(itemBinding)
    }

    // Stops and resets the row's chronometer when its view is recycled
    override fun onViewRecycled(holder: SessionViewHolder) {
        super.onViewRecycled(holder)
        holder.chronometer.stop()
        // Setting base to the current elapsed time zeros the display. bind only sets base when the
        // chronometer is stopped, so a chronometer left running would make a reused ONGOING row
        // keep the previous session's count.
        holder.chronometer.base = SystemClock.elapsedRealtime()
    }


    class SessionViewHolder(private val binding: SessionRowItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * status and joinable hold the values from the last bind call: an absent status is stored
         * as an empty string and an absent supportDm as false.
         */
        val chronometer: MyChronometer = binding.chronometer
        var status: String = ""
        var joinable: Boolean = false


        /**
         * Forwards a click on the Session Item to the listener
         */
        private fun notifyClick(
            listener: SessionListener,
            session: AssistedLoginSession,
            view: View
        ) {
            listener.onSessionSelected(session)
        }

        /**
         * Any status without a case here, including the empty string, falls through to gray.
         */
        private fun statusColor(status: String): Int {
            when (status) {
                "ONGOING" -> return ONGOING_COLOR
                "CLOSING" -> return CLOSING_COLOR
                "APPROVED" -> return Color.WHITE
                "CLOSED" -> return CLOSED_COLOR

            }
            return Color.GRAY
        }

        /**
         * Sets click listener for whole card
         */
        fun bindClick(session: AssistedLoginSession, listener: SessionListener) {
            itemView.setOnClickListener {
                notifyClick(listener, session, it)
            }
        }

        /**
         * Modifies Session Row (post Inflation) with data fetched via. DB object
         */
        fun bind(tabId: Int, session: AssistedLoginSession) {

            binding.username.text = session.username

            this.status = session.status ?: ""
            this.joinable = session.supportDm ?: false;

            binding.status.text = this.status
            // The color comes from the raw status, while the text is replaced just below by a
            // localized label, so an unknown status ends up with empty gray text.
            binding.status.setTextColor(statusColor(status))

            // Shows the localized session state for the session status
            binding.status.text = when (this.status) {
                "ONGOING" -> itemView.resources.getString(R.string.ApprovedSessions_Row_SessionState_AcctOngoing)
                "CLOSING" -> itemView.resources.getString(R.string.ApprovedSessions_Row_SessionState_Closing)
                "APPROVED" -> itemView.resources.getString(R.string.ApprovedSessions_Row_SessionState_Approved)
                "CLOSED" -> itemView.resources.getString(R.string.ApprovedSessions_Row_SessionState_Closed)
                else -> ""
            }

            // APPROVED shows the creation time as fixed text. CLOSED stops the clock and shows the
            // span from createdAt to closedAt. ONGOING and CLOSING run a live count. Any other
            // status leaves the chronometer as it was.
            when (this.status) {
                "APPROVED" -> {
                    chronometer.text = formatTimestamp(session.createdAt)
                }

                "CLOSED" -> {

                    if (chronometer.isRunning()) {
                        chronometer.stop()
                    }
                    chronometer.text = formatSessionTime(
                        session.closedAt,
                        session.createdAt
                    )


                }

                "ONGOING", "CLOSING" -> {

                    // A running chronometer is left alone, so rebinding a live session does not
                    // restart it. base is moved to createdAt converted to the elapsedRealtime
                    // clock, so the count shows time since creation. With no createdAt, it keeps
                    // the base set earlier, for example by onViewRecycled.
                    if (!chronometer.isRunning()) {
                        if (session.createdAt != null) {
                            binding.chronometer.base =
                                toElapsedRealtime(
                                    session.createdAt!!
                                )
                        }
                        chronometer.start()
                    }
                }
            }

            binding.icChevronRight.apply {
                // The chevron shows only when the status is ONGOING and joinable is true, so a
                // CLOSING row or a non-joinable row hides it.
                visibility = if (this@SessionViewHolder.status != "ONGOING" || !joinable) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            // Tab 0 highlights only ONGOING and CLOSING rows, and tab 1 gives every row the same
            // background. Any other tabId leaves the background from the layout or a previous
            // bind.
            when (tabId) {

                0 -> {

                    if (this.status == "ONGOING" || this.status == "CLOSING") {
                        binding.apply {
                            row.background = ContextCompat.getDrawable(
                                itemView.context, R.color.landario_dark_blue_session_online
                            )
                        }
                    } else {
                        binding.apply {
                            row.background = ContextCompat.getDrawable(
                                itemView.context, R.color.background_transparent
                            )
                        }
                    }
                }

                1 -> {
                    binding.apply {
                        row.background = ContextCompat.getDrawable(
                            itemView.context, R.color.background
                        )
                    }
                }
            }

        }
    }
}
