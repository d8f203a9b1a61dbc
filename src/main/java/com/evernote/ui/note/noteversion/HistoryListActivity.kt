/*
 * Hosts the version-history list for one note, identified by the GUID extra that start puts on the
 * intent. createFragment copies that GUID into the HistoryListFragment arguments. When a child
 * activity returns RESULT_OK with data for request code 2, it unpacks the ENML, NoteVersion and
 * resource list. It posts them as a RecoveryEvent on BadgeNotifier and closes itself, so the
 * restored content travels through the event rather than through this activity's own result.
 */
package com.evernote.ui.note.noteversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import eventbus.BadgeNotifier
import app.log2.LogRouter

class HistoryListActivity : EvernoteFragmentActivity() {

    companion object {

        /**
         * JvmStatic lets Java callers use HistoryListActivity.start directly.
         */
        @JvmStatic
        fun start(context: Activity, guid: String) {
            val intent = Intent(context, HistoryListActivity::class.java)
            intent.putExtra("GUID", guid)
            context.startActivity(intent)
        }
    }


    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * Returns null when the GUID extra is absent, so no list fragment is created without a note to
     * show.
     */
    override fun createFragment(): EvernoteFragment? {
        val bundle = Bundle()
        val guid = intent.getStringExtra("GUID")
        guid?.let {
            val fragment = HistoryListFragment()
            bundle.putString("GUID", guid)
            fragment.arguments = bundle
            return fragment
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Only request code 2 is handled; any other code, a non-OK result or null data is
                // ignored.
                2 -> {
                    if (LogRouter.isLoggable(3, null)) {
                        LogRouter.log(3, null, null, "##### NoteVersionActivity ....onActivityResult")
                    }

                    // ENML_CONTENT, NOTE_VERSION and RESOURCES_LIST are the keys
                    // RestoreVersionTask writes into its result intent.
                    val enmlContent = data.getStringExtra("ENML_CONTENT")
                    val noteVersion = data.getSerializableExtra("NOTE_VERSION") as NoteVersion?
                    val resourcesList = data.getSerializableExtra("RESOURCES_LIST") as ArrayList<DraftResource>
                    BadgeNotifier.getInstance().post(RecoveryEvent(enmlContent, noteVersion, resourcesList))
                    // Finishing right after the post closes the history list once the event has
                    // been handed off.
                    finish()
                }
                else -> {}
            }
        }
    }
}
