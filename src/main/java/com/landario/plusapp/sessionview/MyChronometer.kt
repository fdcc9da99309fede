/*
 * Chronometer view that records whether start or stop was called last and reports it through
 * isRunning; it can only be built with an AttributeSet, as when inflated from layout XML.
 */
package com.landario.plusapp.sessionview

import android.content.Context
import android.util.AttributeSet
import android.widget.Chronometer
import java.util.concurrent.atomic.AtomicBoolean

class MyChronometer : Chronometer {
    private  val running : AtomicBoolean = AtomicBoolean(false)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun isRunning() :Boolean {
        return running.get()
    }

    override fun start() {
        super.start()
        // The flag is set after super.start(), so it tracks calls made on this view only.
        running.getAndSet(true)
    }

    override fun stop() {
        super.stop()
        running.getAndSet(false)
    }
}
