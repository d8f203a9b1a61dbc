/*
 * Builds the alert dialog that lists SuperNote options through OptionsAdapter. A tap goes to
 * OptionClickListener, which runs the chosen option's action with the fragment, commands, event
 * and tracking callback captured at creation, then cancels the dialog. Taps on disabled options
 * leave the dialog open and run nothing.
 */
package com.obnevio.supernote.note.dialogs

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.composer.EditorCommands
import com.evernote.android.ce.event.CeEvent
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.supernote.note.SuperNoteFragment

class OptionsDialogBuilder {

    /**
     * Stateless, so one shared instance serves every dialog.
     */
    object OptionCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            dialog?.cancel()
        }
    }

    class OptionClickListener(private val list: List<SuperNoteOption>,
                              private val fragment: SuperNoteFragment,
                              private val commands: EditorCommands?,
                              private val ceEvent: CeEvent,
                              private val onTrack: ((String) -> Unit)?) :
            DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // which is the row index into the same list the adapter was given, so list[which] is
            // the tapped option.
            if (list[which].enabled) {
                list[which].optionClick(fragment, commands, ceEvent, onTrack)
                dialog?.cancel()
            }
        }
    }

    /**
     * Creates and return a dialog with a list adapter and click listener.
     */
    fun createDialog(fragment: SuperNoteFragment, list: List<SuperNoteOption>,
                     commands: EditorCommands?, ceEvent: CeEvent,
                     onTrack: ((String) -> Unit)?
    ): androidx.appcompat.app.AlertDialog =
            ENAlertDialogBuilder(fragment.requireContext())
                    .setAdapter(OptionsAdapter(fragment.context, list),
                        OptionClickListener(list, fragment, commands, ceEvent, onTrack))
                    .setOnCancelListener(OptionCancelListener).create()
}
