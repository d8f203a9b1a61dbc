/*
 * Shows an attachment export picker for a SingleNoteFragment in three AsyncTask stages.
 * onPreExecute either cancels the task, if the fragment has exited, or shows dialog 306.
 * doInBackground fills the two list fields off the main thread. onPostExecute builds an
 * AlertDialog over those lists. The list fields are the only state passed between stages, and they
 * stay null when the background step is skipped.
 */
package com.evernote.ui.note

import android.app.AlertDialog
import android.os.AsyncTask
import com.evernote.note.composer.Attachment
import com.evernote.ui.helper.AttachmentAdapter
import com.obnevio.oldEverTask.R

internal class ExportAttachmentsTask(private val fragment: SingleNoteFragment) : AsyncTask<Void, Void, String>() {

    /**
     * Set by doInBackground and read by onPostExecute; null until the background step runs.
     */
    var attachments: ArrayList<Attachment>? = null
    var dialogItems: ArrayList<AttachmentAdapter.ResourceItem>? = null

    override fun onPreExecute() {
        super.onPreExecute()
        if (fragment.mbIsExited) {
            // A task cancelled here delivers its result to onCancelled instead of onPostExecute,
            // so no picker is built.
            cancel(false)
        } else {
            // Dialog 306 is shown as progress while collecting, and it is removed after the
            // picker is shown or when exporting is not allowed.
            fragment.showDialog(306)
        }
    }

    override fun doInBackground(vararg voids: Void): String? {
        // Checked again because the fragment can exit between onPreExecute and this background
        // step.
        if (!isCancelled && !fragment.mbIsExited) {
            attachments = ArrayList()
            dialogItems = ArrayList()
            // Both lists are created fresh on each run and filled in place by collectAttachments.
            fragment.collectAttachments(attachments, dialogItems)
        }
        return null
    }

    override fun onPostExecute(s: String?) {
        // If the fragment is detached, nothing is shown and dialog 306 is left as it is.
        if (fragment.isAttachedToActivity()) {
            if (fragment.canExportAttachments()) {
                val adapter = AttachmentAdapter(fragment.mActivity, attachments, dialogItems)
                val exportAttachmentDialog = AlertDialog.Builder(fragment.mActivity)
                        .setTitle(R.string.export_res)
                        .setCancelable(true)
                        .setAdapter(adapter, NoOpSingleNoteDialogCancelListener(fragment))
                        .setNegativeButton(R.string.cancel, NoOpSingleNoteDialogListener(fragment))
                        .setOnCancelListener(EmptyCancelListener(fragment))
                        .setPositiveButton(R.string.ok, AttachmentChoiceListener(fragment, adapter))
                        .create()
                // This listener replaces the item-click listener that setAdapter put on the list,
                // so row taps go to AttachmentItemClickListener.
                exportAttachmentDialog.listView.onItemClickListener = AttachmentItemClickListener(fragment, adapter)
                exportAttachmentDialog.show()
            }
            fragment.removeDialog(306)
        }
    }
}
