package com.evernote.note.composer

import android.os.Bundle
import android.view.WindowManager

/**
 * The note editor in full screen: the note alone, without the system's status bar. Notes that
 * open in a drawer viewer from here get the full-screen viewer on tablets.
 */
class FullScreenNoteActivity : NoteActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
    }
}
