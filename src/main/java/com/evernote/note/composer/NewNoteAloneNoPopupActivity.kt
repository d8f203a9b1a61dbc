package com.evernote.note.composer

import android.os.Bundle

/**
 * The standalone note editor for accounts on the web editor, opened from outside the note list
 * (search results, links, other apps): [NoteActivity] flagged as invoked by a third party, as
 * DrawerNoteViewAloneActivity is for the other accounts.
 */
open class NewNoteAloneNoPopupActivity : NoteActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInvokedFromThirdParty = true
    }
}
