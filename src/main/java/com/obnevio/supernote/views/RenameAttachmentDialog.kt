/*
 * Dialog that renames an attachment. The user edits the name without its extension, and the old
 * extension is put back. If the name changed, the database write runs on an IO thread and the
 * result returns on the main thread, where the editor's copy is updated and the dialog closes.
 */
package com.obnevio.supernote.views

import android.content.Context
import app.composer.EditorCommands
import com.evernote.database.type.Resource
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.jsexec.AttachmentCe
import com.evernote.util.TextHighlightUtil
import com.obnevio.oldEverTask.R
import io.reactivex.internal.operators.observable.ObservableCreate

class RenameAttachmentDialog(
    private val noteGuid: String?,
    private val attachment: Attachment?,
    private val isLinked: Boolean,
    context: Context,
    editor: EditorCommands?
): BaseInputDialog(context, editor) {

    override val titleRes: Int
        get() {
            return R.string.rename_attach_title
        }

    override val secondaryTitleRes: Int
        get() {
            return -1
        }

    override fun shouldShowSecondaryTitle(): Boolean {
        return false
    }

    override val defaultText: String?
        get() {
            // Only Resource attachments give a default. The text after the last dot is dropped, so
            // "a.tar.gz" shows "a.tar", and a name without a dot is shown whole.
            return (attachment as? Resource)?.fileName?.substringBeforeLast(".")
        }

    override val hintRes: Int
        get() {
            return R.string.create_task_hint
        }

    override val confirmTextRes: Int
        get() {
            return R.string.done
        }

    override val cancelTextRes: Int
        get() {
            return R.string.create_task_cancel
        }

    override fun onConfirm(input: String) {
        // Empty input leaves the dialog open and writes nothing.
        if(input.isEmpty()) {
            return
        }
        // The original extension is appended only when the old name has one.
        val oldFileName = (attachment as? Resource)?.fileName
        // With old name "report.pdf" and input "summary", the result is "summary.pdf"; with old
        // name "README", it is just "summary".
        val newFileName = if (oldFileName != null && oldFileName.contains(".")) {
            input + "." + oldFileName.substringAfterLast(".")
        } else {
            input
        }

        if (!TextHighlightUtil.areEqual(oldFileName, newFileName)) {

            // A null attachment skips the write but still emits 0, so the consumer runs and the
            // dialog closes.
            val result = if (attachment != null) {
                io.reactivex.plugins.RxJavaPlugins.onAssembly(
                    // 写库操作
                    ObservableCreate<Int>(
                        AttachmentNameUpdater(
                            isLinked,
                            newFileName,
                            noteGuid,
                            attachment
                        )
                    )
                )
            } else {
                io.reactivex.Observable.just(0)
            }
            // An error is replaced by an empty stream, so the consumer never runs and the dialog
            // stays open with nothing sent to the listener.
            result.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext(io.reactivex.Observable.empty<Int>())
                .subscribe(io.reactivex.functions.Consumer<Int> {
                    // Only an AttachmentCe has its in-memory name changed and is reported to the
                    // listener, if one is set. Other attachment types just close the dialog.
                    if (attachment is AttachmentCe) {
                        (attachment as? AttachmentCe)?.fileName = newFileName
                        listener?.sendAttachmentUpdates(
                            listOf(attachment as AttachmentCe),
                            isLinked,
                            true,
                            true,
                            newFileName
                        )
                    }
                    dismiss()
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        } else {
            // Names that the helper reports as equal need no write.
            dismiss()
        }
    }
}
