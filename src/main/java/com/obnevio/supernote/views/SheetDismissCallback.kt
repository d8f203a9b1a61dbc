/*
 * Bottom sheet callback that closes the SmartTableFormatDialog once the sheet reaches the hidden
 * state; slide progress is ignored.
 */
package com.obnevio.supernote.views

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class SheetDismissCallback(private val dialog: SmartTableFormatDialog) :
    BottomSheetBehavior.BottomSheetCallback() {
    /**
     * A sheet swiped away closes the dialog.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Other states, such as collapsed or expanded, leave the dialog open.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dialog.dismiss()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
