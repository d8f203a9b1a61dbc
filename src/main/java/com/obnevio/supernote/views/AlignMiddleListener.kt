package com.obnevio.supernote.views

import android.view.View

/**
 * Sends the "center" alignment for the header at the stored event's pos and column.
 */
internal class AlignMiddleListener(private val alignView: SmartTableAlignView): View.OnClickListener {
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        if(alignView.event == null) {
            return
        }
        // Only event is null-checked; a null dispatcher or commands skips the call silently.
        alignView.dispatcher?.commands?.setSmartTableHeaderTextAlign(alignView.event?.pos!!,alignView.event?.column!!,"center")
    }
}
