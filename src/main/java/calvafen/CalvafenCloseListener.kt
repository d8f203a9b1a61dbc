/*
 * Close-button handler that dismisses the offer dialog if it is showing.
 */
package calvafen

import android.view.View

internal object CalvafenCloseListener : View.OnClickListener {
    override fun onClick(view: View) {
        CalvafenOfferController.dismissDialog()
    }
}
