/*
 * Stateless dialog button handler whose click does nothing at all.
 */
package com.obnevio.task

import android.content.DialogInterface

object NoOpClickListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
