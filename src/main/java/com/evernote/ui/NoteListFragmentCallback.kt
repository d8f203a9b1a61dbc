/*
 * A callback that is handed a NoteListFragment through onNoteListFragment.
 */
package com.evernote.ui

interface NoteListFragmentCallback {
    fun onNoteListFragment(fragment: NoteListFragment)
}
