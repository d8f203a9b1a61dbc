package com.evernote.note.composer

/**
 * The note editor opened on an existing note (accounts on the web editor): the same host as
 * [NewNoteActivity], under the name that the note routes and the tablet screens check for.
 */
open class NoteActivity : NewNoteActivity()
