/*
 * Exception holding a string resource id for its user-facing message, by default a general error,
 * set through the constructor or the setter; createDialog reads the id when called and builds a
 * non-cancelable alert whose only OK button closes it.
 */
package com.landario.plusapp.exceptions

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.landario.plusapp.R

open class PlusAppException : Exception {

    private var errorResId: Int = R.string.General_Error_Message_Error

    constructor()

    constructor (errorId: Int) {
        errorResId = errorId
    }

    /**
     * Called by the OK button; cancels, then dismisses, and ignores the button index.
     */
    private fun dismissDialog(di: DialogInterface, i: Int) {
        di.cancel()
        di.dismiss()
    }

    fun createDialog(ctx: Context): Dialog {
        val builder = AlertDialog.Builder(ctx)
        builder.setMessage(this.errorResId)
            .setCancelable(false)
            .setPositiveButton(
                R.string.General_ButtonTitle_Ok
            ) { dialogInterface: DialogInterface, i: Int -> dismissDialog(dialogInterface, i) }
        return builder.create()
    }

    fun setErrorResId(errorResId: Int) {
        this.errorResId = errorResId
    }

    companion object
}
