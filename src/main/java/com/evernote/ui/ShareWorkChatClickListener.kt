package com.evernote.ui

import android.view.View
import com.evernote.util.PreferenceStore

class ShareWorkChatClickListener internal constructor(internal val fragment: NewNoteFragment<*>) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.trackAction(3415)
        PreferenceStore.putString(
            fragment.mActivity,
            "action-bar-share-workchat",
            "action.tracker.share.note.workchat"
        )
        val intent = fragment.createShareIntent(null, 3825, true)
        // With nothing unsaved the share starts at once. Otherwise the draft is saved first and
        // ShareWorkChatCallback does the same after the save.
        if (fragment.hasUnsavedChanges()) {
            fragment.saveDraft(false, false, ShareWorkChatCallback(this, intent))
        } else {
            fragment.finishNote()
            fragment.startActivity(intent)
        }
    }
}
