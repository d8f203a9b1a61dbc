/*
 * A dialog click listener that ignores clicks; it holds no state, so the shared NO_OP instance
 * serves every caller.
 */
package com.obnevio.task

import android.content.DialogInterface

class NoOpClickListener : DialogInterface.OnClickListener {
    companion object {
        val NO_OP = NoOpClickListener()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        //  do nothing
    }
}
