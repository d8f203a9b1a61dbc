/*
 * Stateless dialog button handler that dismisses the dialog if it is non-null.
 */
package com.obnevio.task

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
