package com.evernote.ui.note

internal class DeferredUpdateRunnable(private val outer: PostRunnable) : Runnable {
	override fun run() {
		// Passes through the values captured in the outer runnable, in constructor order.
		outer.fragment.applyNoteUpdate(outer.guid, outer.flag, outer.title, outer.content, outer.path)
	}
}
