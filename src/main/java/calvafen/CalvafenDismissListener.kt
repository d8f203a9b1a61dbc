/*
 * When the dialog is dismissed, clears the controller's dialog and strategy so the next alert
 * builds a new dialog.
 */
package calvafen

import android.content.DialogInterface

internal object CalvafenDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) = CalvafenOfferController.run {
        clearDialog(null)
        clearStrategy(null)
    }
}
