/*
 * Runs when a version-restore stream finishes. It hides the progress indicator and stops quietly
 * if either the pay-wall check or the single-note limit check returns true. Otherwise it marks the
 * fragment's NoteVersion as reverted from its own timestamp. It then returns the ENML, that
 * version and the resource list to the calling activity as an OK result and finishes that
 * activity.
 */
package com.evernote.ui.note.history

import android.app.Activity
import android.content.Intent
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import app.log2.LogRouter
import io.reactivex.functions.Action

class RestoreVersionTask(
        private val fragment: VersionDetailFragment,
        private val enmlContent: Ref.ObjectRef<String>,
        private val resourceList: Ref.ObjectRef<ArrayList<DraftResource>>
) : Action {
    override fun run() {
        fragment.hideProgress()
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "#######! restoreVersion subscribe")
        }
        // Both checks run before updateUploadedSize, so a blocked restore leaves the uploaded size
        // untouched and the activity open.
        if (VersionDetailFragment.verifyPayWall(fragment, enmlContent.element, resourceList.element)) {
            return
        }
        if (VersionDetailFragment.isArriveMaxWithSingleNote(fragment, enmlContent.element, resourceList.element)) {
            return
        }
        VersionDetailFragment.updateUploadedSize(fragment)
        val desc = NoteVersion.Desc()
        // The JSON desc stores the restored version's ts with type RevertFrom, and
        // HistoryListAdapter parses it back to show the recover-from line.
        desc.ts = VersionDetailFragment.getNoteVersion(fragment).ts
        desc.type = "RevertFrom"
        val descStr = Gson().toJson(desc)
        VersionDetailFragment.getNoteVersion(fragment).desc = descStr
        val intent = Intent()
        // These extra keys must match the ones HistoryListActivity.onActivityResult reads.
        intent.putExtra("ENML_CONTENT", enmlContent.element)
        intent.putExtra("NOTE_VERSION", VersionDetailFragment.getNoteVersion(fragment))
        intent.putExtra("RESOURCES_LIST", resourceList.element)
        fragment.mActivity.setResult(Activity.RESULT_OK, intent)
        fragment.mActivity.finish()
    }
}
