/*
 * A TextWatcher that forwards each callback to an optional lambda; a callback whose lambda is null
 * does nothing. The afterTextChanged lambda is set through setAfterTextChanged, which the init
 * block of addTextChangeListener can call.
 */
package app.ui.text

import android.text.Editable
import android.text.TextWatcher

class TextChangeListener : TextWatcher {
    private var afterTextChanged: ((Editable) -> Unit)? = null
    private var beforeTextChanged: ((CharSequence, Int, Int, Int) -> Unit)? = null
    private var onTextChanged: ((CharSequence, Int, Int, Int) -> Unit)? = null

    fun setAfterTextChanged(listener: ((editable: Editable) -> Unit)) {
        afterTextChanged = listener
    }

    override fun afterTextChanged(s: Editable) {
        afterTextChanged?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        beforeTextChanged?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        onTextChanged?.invoke(s, start, before, count)
    }
}
