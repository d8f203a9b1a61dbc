package com.evernote.ui

import android.app.Dialog
import android.view.View

/**
 * Click on the public-notes guide shown over the note list: the guide is closed.
 */
class NoteList1542UIRunnable(fragment: NoteListFragment, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
