/*
 * Saves a history version as a new note once an upstream stage has filled the Ref holders, for
 * example SaveNoteOnSubscribe, which fills holders of the same types. It dismisses the progress
 * dialog and stops if the pay-wall check or the single-note limit check returns true. Otherwise it
 * creates the note through NoteSaver with a SaveNoteCallback that reports success. The emitted
 * Boolean itself is never read.
 */
package com.evernote.ui.note.history

import android.text.TextUtils
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.Global
import kotlin.jvm.internal.Ref
import app.log2.LogRouter
import ui.NoteSaver
import io.reactivex.functions.Consumer

class SaveNoteConsumer(
    val fragment: VersionDetailFragment,
    private val enmlContent: Ref.ObjectRef<String>,
    private val resourceList: Ref.ObjectRef<List<DraftResource>>,
    private val tempGuid: String,
) : Consumer<Boolean> {
    override fun accept(o: Boolean) {
        VersionDetailFragment.dismissProgressDialog(fragment)
        // The holders are read here rather than at construction, so they carry whatever the
        // upstream stage stored before emitting.
        if (VersionDetailFragment.verifyPayWall(fragment, enmlContent.element, resourceList.element)) {
            return
        }
        if (VersionDetailFragment.isArriveMaxWithSingleNote(fragment, enmlContent.element, resourceList.element)) {
            return
        }
        VersionDetailFragment.updateUploadedSize(fragment)
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "##### VersionDetailFragment saveNote onCreateFinished!! ${tempGuid}")
        }
        TextUtils.isEmpty(tempGuid)
        // The notebook is looked up from the fragment's own noteGuid and linked flag, so the new
        // note is created against the source note's notebook guid.
        val noteId = Global.accountManager().account.noteHelper().getNotebookGuidForNote2(fragment.noteGuid, fragment.isLinked)
        val title = VersionDetailFragment.getHeaderTitleView(fragment).text.toString()
        // tempGuid fills two createNote arguments, and the callback receives this consumer so it
        // can reach the fragment.
        NoteSaver().createNote(
            title, noteId, tempGuid, tempGuid, enmlContent.element, resourceList.element, SaveNoteCallback(this)
        )
    }
}
