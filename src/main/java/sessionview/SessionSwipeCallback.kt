/*
 * Lets ongoing, joinable session rows be swiped left to uncover two painted buttons, Details and
 * Close, and keeps the row open until the user taps the row's band again. Each swipe frame goes
 * through onChildDraw, which records the row and installs a touch listener on the RecyclerView. On
 * release past the swipe width, that listener sets buttonState and swaps in a listener that
 * hit-tests the rectangles saved by drawButtons and reports taps through ButtonActions. A later
 * touch inside the row's vertical band installs a release listener; its ACTION_UP snaps the row
 * back and clears all shared state. The buttons are painted only through drawCurrentButtons.
 */
package sessionview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.landario.plusapp.R
import sessionview.SessionAdapter.SessionViewHolder

class SessionSwipeCallback(private val context: Context?, private val buttonActions: ButtonActions) : ItemTouchHelper.Callback() {

    /**
     * Set by the swipe listener on UP or CANCEL. It stays true while buttons are shown, so
     * convertToAbsoluteDirection keeps reporting no swipe direction.
     */
    private var isSwipeFinished = false

    /**
     * The last row passed to onChildDraw. It is the row drawCurrentButtons paints behind, and it
     * is cleared only by the release listener.
     */
    private var currentViewHolder: RecyclerView.ViewHolder? = null

    /**
     * Hit-test areas in RecyclerView coordinates. They stay null until drawButtons has run at
     * least once.
     */
    private var detailsButtonRect: RectF? = null
    private var closeButtonRect: RectF? = null

    private var buttonState = Visibility.GONE

    /**
     * getDimension returns pixels, so DEFAULT_BUTTON_WIDTH is also a pixel value, used when no
     * context is given.
     */
    private val buttonWidth: Float =
        context?.resources?.getDimension(R.dimen.m_session_view_button_width) ?: DEFAULT_BUTTON_WIDTH

    private val buttonTextSize: Float =
        context?.resources?.getDimension(R.dimen.m_text_size_session_view_button) ?: DEFAULT_BUTTON_TEXT_SIZE

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // ACTION_STATE_IDLE is 0, so drags are never enabled. Only a joinable ONGOING row gets a
        // left swipe, and any other holder type gets no movement at all.
        val holder = viewHolder as? SessionViewHolder
        return if (holder?.joinable == true && SESSION_STATUS_ONGOING == holder.status) {
            makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT)
        } else {
            makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.ACTION_STATE_IDLE)
        }
    }

    fun drawCurrentButtons(canvas: Canvas) {
        val viewHolder = currentViewHolder
        // Paints whenever a row has been recorded and is ongoing, including mid-swipe, not only
        // once buttonState turns VISIBLE. The cast assumes only SessionViewHolder rows ever reach
        // onChildDraw.
        if (viewHolder != null && (viewHolder as SessionViewHolder).status == SESSION_STATUS_ONGOING) {
            drawButtons(canvas, viewHolder)
        }
    }

    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        // With no direction reported, ItemTouchHelper does not treat the released row as swiped
        // out. The flag resets to false here only when the buttons never opened.
        if (isSwipeFinished) {
            isSwipeFinished = buttonState != Visibility.GONE
            return ItemTouchHelper.ACTION_STATE_IDLE
        }

        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    override fun onChildDraw(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
    ) {
        var currentDX = dX
        // Outside the swipe state, open buttons leave the row undrawn by this method, so no
        // translation is applied.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (buttonState != Visibility.GONE) {
                val swipeWidth = getSwipeWidth(viewHolder as SessionViewHolder)
                if (buttonState == Visibility.VISIBLE) {
                    // Holds the row at least the button width open. With the default 187 px width
                    // on an ongoing row, swipeWidth is 374, so dX -100 becomes -374 while dX -500
                    // stays.
                    currentDX = minOf(currentDX, -swipeWidth)
                }
                super.onChildDraw(
                        canvas,
                        recyclerView,
                        viewHolder,
                        currentDX,
                        dY,
                        actionState,
                        isCurrentlyActive
                )
            } else {
                // Runs on every frame while the buttons are hidden and replaces the listener each
                // time. The dX checked on release is therefore the one from the last drawn frame.
                attachSwipeTouchListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }

        if (buttonState == Visibility.GONE) {
            super.onChildDraw(canvas, recyclerView, viewHolder, currentDX, dY, actionState, isCurrentlyActive)
        }

        currentViewHolder = viewHolder
    }

    private fun drawButtonText(text: String, canvas: Canvas, button: RectF, paint: Paint) {
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.textSize = buttonTextSize
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        val textWidth = paint.measureText(text)
        canvas.drawText(
                text,
                button.centerX() - textWidth / 2,
                button.centerY() + buttonTextSize / 2,
                paint
        )
    }

    private fun drawButtons(canvas: Canvas, viewHolder: RecyclerView.ViewHolder) {
        val itemView = viewHolder.itemView
        val paint = Paint()

        // The Details button sits one width left of Close. For right 1080 and width 187, it spans
        // 706–893 and Close spans 893–1080.
        val buttonInfo = RectF(
                itemView.right - (BUTTON_COUNT * buttonWidth),
                itemView.top.toFloat(),
                itemView.right - buttonWidth,
                itemView.bottom.toFloat()
        )
        paint.color = DETAILS_COLOR
        canvas.drawRect(buttonInfo, paint)
        drawButtonText(
                context?.resources?.getString(R.string.ApprovedSessions_Row_SwipeAction_Details)
                        ?: "Details", canvas, buttonInfo, paint
        )
        // Stored so the button listener can hit-test later taps against exactly what was painted.
        detailsButtonRect = buttonInfo

        val buttonCancel = RectF(itemView.right - buttonWidth, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
        paint.color = CLOSE_COLOR
        canvas.drawRect(buttonCancel, paint)
        drawButtonText(
                context?.resources?.getString(R.string.General_ButtonTitle_Close) ?: "Close",
                canvas, buttonCancel, paint
        )
        closeButtonRect = buttonCancel
    }

    private fun getSwipeWidth(viewHolder: SessionViewHolder) =
            if (viewHolder.status == SESSION_STATUS_ONGOING) {
                // Two buttons need twice the width. Non-ongoing rows never get swipe flags, so the
                // single-width branch only matters for holders that reach here by other paths.
                BUTTON_COUNT * buttonWidth
            } else {
                buttonWidth
            }

    /**
     * Does nothing when no row is laid out for that adapter position.
     */
    private fun setChildClickable(recyclerView: RecyclerView, position: Int, isClickable: Boolean) {
        val childView = recyclerView.findViewHolderForAdapterPosition(position)?.itemView
        if (childView != null) {
            childView.isClickable = isClickable
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachButtonTouchListener(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                when {
                    // Details is tested first. The rectangles do not overlap, so at most one
                    // action fires per touch.
                    detailsButtonRect?.contains(event.x, event.y) ?: false -> {
                        // The position is read at tap time, not when the swipe ended.
                        buttonActions.onDetailsClicked(viewHolder.adapterPosition)
                    }
                    closeButtonRect?.contains(event.x, event.y) ?: false -> {
                        buttonActions.onCloseClicked(viewHolder.adapterPosition)
                    }
                }

                // Any touch-down in the row's vertical band, including a button tap, arms the
                // release step. Touches elsewhere leave the buttons open.
                if (event.y >= viewHolder.itemView.top && event.y <= viewHolder.itemView.bottom) {
                    attachReleaseTouchListener(
                            canvas,
                            recyclerView,
                            viewHolder,
                            dX,
                            dY,
                            actionState,
                            isCurrentlyActive
                    )
                }

            }
            // Returning false leaves the event unconsumed, so RecyclerView and ItemTouchHelper
            // still receive it.
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachSwipeTouchListener(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener { _, event ->
            isSwipeFinished = event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP
            if (isSwipeFinished) {
                val holder = viewHolder as SessionViewHolder
                // dX is negative for a left swipe. With swipeWidth 374, a release at -400 opens
                // the buttons, while one at -300 leaves them hidden.
                if (dX < -getSwipeWidth(holder)) {
                    buttonState = Visibility.VISIBLE
                }

                if (buttonState != Visibility.GONE) {
                    attachButtonTouchListener(
                            canvas,
                            recyclerView,
                            viewHolder,
                            dX,
                            dY,
                            actionState,
                            isCurrentlyActive
                    )
                    // The row stops taking clicks while its buttons are open. The release listener
                    // restores it.
                    setChildClickable(recyclerView, holder.adapterPosition, false)
                }
            }
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachReleaseTouchListener(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Drawing with dX 0 moves the recorded row back to its resting position.
                super.onChildDraw(
                        canvas,
                        recyclerView,
                        viewHolder,
                        0f,
                        dY,
                        actionState,
                        isCurrentlyActive
                )
                // Replaces this listener with one that ignores events, so later touches do nothing
                // until the next swipe installs a new one.
                recyclerView.setOnTouchListener { _, _ -> false }
                setChildClickable(recyclerView, viewHolder.adapterPosition, true)
                isSwipeFinished = false
                // Resetting buttonState and currentViewHolder stops drawCurrentButtons from
                // painting and lets the next swipe start from the hidden state.
                buttonState = Visibility.GONE
                currentViewHolder = null
            }

            false
        }
    }

    /**
     * Receives the adapter position of the row whose painted button was tapped.
     */
    interface ButtonActions {
        fun onCloseClicked(position: Int)
        fun onDetailsClicked(position: Int)
    }

    companion object {
        private val TAG = SessionSwipeCallback::class.java.name

        private val DETAILS_COLOR = Color.rgb(106, 190, 153)
        private val CLOSE_COLOR = Color.rgb(221, 10, 81)

        /**
         * Drives both the Details button's left edge and the ongoing swipe width.
         */
        private const val BUTTON_COUNT = 2

        /**
         * Compared against SessionViewHolder.status to decide swipe flags, button drawing and
         * swipe width.
         */
        private const val SESSION_STATUS_ONGOING = "ONGOING"

        private const val DEFAULT_BUTTON_WIDTH = 187f
        private const val DEFAULT_BUTTON_TEXT_SIZE = 44f
    }

}
