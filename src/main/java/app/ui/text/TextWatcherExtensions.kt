/*
 * Builds a TextChangeListener configured by init and registers it on this TextView.
 */
package app.ui.text

import android.widget.TextView

fun TextView.addTextChangeListener(init: (TextChangeListener.() -> Unit)) {
    val textChangeListener = TextChangeListener().apply(init)
    addTextChangedListener(textChangeListener)
}
