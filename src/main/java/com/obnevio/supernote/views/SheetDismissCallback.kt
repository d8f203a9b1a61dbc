package com.obnevio.supernote.views

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class SheetDismissCallback(private val dialog: SmartTableFormatDialog) :
    BottomSheetBehavior.BottomSheetCallback() {
    /**
     * State 5 is BottomSheetBehavior.STATE_HIDDEN; a sheet swiped away closes the dialog.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == 5) {
            dialog.dismiss()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
