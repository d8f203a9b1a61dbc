/*
 * Shows a bottom sheet with three choices for a note version: restore it, save it as a note, or
 * cancel. The restore and save buttons call the matching Callback method when a listener was
 * given, then dismiss the sheet. Cancel only dismisses. When the dialog appears, the sheet
 * container's background is made transparent so that only the inflated layout is drawn.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.oldEverTask.R

class VersionDetailBottomDialog(val listener: Callback?) : BottomSheetDialogFragment() {

    interface Callback {
        fun saveToNote()
        fun restoreToNote()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The listener keeps a reference to the dialog because the design_bottom_sheet view
            // can only be found once the dialog is showing.
            setOnShowListener(TransparentSheetShowListener(this))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_dialog_note_version, container, false)!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.restoreToNote).setOnClickListener {
            listener?.restoreToNote()
            // Dismissing with state loss allowed avoids an exception when the click comes after
            // the host has saved its state.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.saveToNote).setOnClickListener {
            listener?.saveToNote()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<CardView>(R.id.cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private class TransparentSheetShowListener(private val dialog: Dialog) : DialogInterface.OnShowListener {

        override fun onShow(di: DialogInterface) {
            // The safe call skips the background change if the sheet container is not found.
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

}
