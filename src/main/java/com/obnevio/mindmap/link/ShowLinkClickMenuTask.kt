/*
 * Runnable that builds a LinkClickMenuDialog, stores it in MindMapLinkHandler.currentDialog, gives
 * it the clicked link's event and shows it. Nothing happens when the fragment has no context. Any
 * exception is caught and logged only outside public builds.
 */
package com.obnevio.mindmap.link

import android.util.Log
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.MindMapFragment
import logging.Logger2
import logutil.LogUtil

class ShowLinkClickMenuTask(
    private val fragment: MindMapFragment,
    private val editor: RichTextComposerCe?,
    private val event: OpenNodeLinkEvent?
) : Runnable {

    override fun run() {
        try {
            // Guards the dialog constructor, whose requireContext call would throw on a detached
            // fragment.
            if (fragment.context != null) {
                MindMapLinkHandler.currentDialog = MindMapLinkHandler.LinkClickMenuDialog(fragment, editor)
                MindMapLinkHandler.currentDialog?.run {
                    // The label selects this task's event, not a member of the dialog receiver.
                    setEvent(this@ShowLinkClickMenuTask.event)
                    show()
                }
            }
        } catch (e: Throwable) {
            if (!Evernote.isPublicBuild() && Logger2.isLoggable(Log.WARN, null)) {
                LogUtil.log("mind map log :", "showLinkClickMenu error", Log.WARN, null, e)
            }
        }
    }
}
