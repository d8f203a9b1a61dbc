/*
 * Running it posts a DeferredUpdateRunnable to the fragment handler, which later reads fragment
 * and guid from here.
 */
package com.evernote.ui.note

open internal class PostRunnable(val fragment: CeNoteFragment, val guid: String, val flag: Boolean, val title: String, val content: String, val path: String) : Runnable {
	override fun run() {
		fragment.mHandler.post(DeferredUpdateRunnable(this))
	}
}
