/*
 * Button click handler that dismisses the owning JoinErrorDialog, whichever button was pressed.
 */
package app.dialog

import android.content.DialogInterface

internal class DismissClickListener(private val owner: JoinErrorDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        owner.dismiss()
    }
}
