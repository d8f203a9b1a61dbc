package ui

import android.net.Uri
import app.draft.DefaultDraftSource
import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteMetaInfo
import com.evernote.util.AppServices
import com.evernote.util.FileUtils
import com.evernote.util.Global
import logging.Logger2
import java.io.File

/**
 * Creates a new note from ENML and its resources: a version from the note history saved as a note
 * of its own. The draft is filed under tempGuid, the guid under which the resources were fetched.
 */
class NoteSaver {

    /** Told once the new note has been saved. */
    interface Callback {
        fun onCreateFinished()
    }

    fun createNote(
        title: String,
        notebookGuid: String?,
        tempGuid: String,
        newNoteGuid: String?,
        enml: String,
        resources: List<DraftResource>,
        callback: Callback,
    ) {
        try {
            val contentFile = File(AppServices.file().getNamedPath(tempGuid, true), "content.enml")
            FileUtils.writeStringToFile(contentFile.absolutePath, enml)
            val source = object : DefaultDraftSource() {
                override fun getUri(): Uri = Uri.fromFile(contentFile)

                override fun getResources2(): List<DraftResource> = resources

                override fun addResource(meta: NoteMetaInfo) {
                    meta.setTitle2(title)
                    if (notebookGuid != null) {
                        meta.setNotebookGuid(notebookGuid, false)
                    }
                }

                override fun onSaveFinished(error: String?, guid: String?, done: Boolean) {
                    if (error == null) {
                        callback.onCreateFinished()
                    } else {
                        LOG.error("createNote from $newNoteGuid: $error", null)
                    }
                }
            }
            DraftNewNote(Evernote.getAppContext(), tempGuid, notebookGuid, false, false, source, Global.accountManager().account)
                .save(true, false, null, false)
        } catch (e: Exception) {
            LOG.error("createNote failed", e)
        }
    }

    companion object {
        private val LOG = Logger2.forClass(NoteSaver::class.java)
    }
}
