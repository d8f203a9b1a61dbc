package com.evernote.ui.note

internal class DeferredUpdateRunnable(private val outer: PostRunnable) : Runnable {
	override fun run() {
		// Tells the fragment that the note was updated; it re-reads the note (title and header) itself.
		outer.fragment.onNoteUpdated(outer.guid)
	}
}
