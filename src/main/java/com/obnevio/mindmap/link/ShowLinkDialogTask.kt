/*
 * Runnable that opens the link dialog for a mind map fragment. It builds a LinkSearchDialog from
 * the fragment's activity, mode flag and note guid, stores it in LinkDialogHolder, binds the event
 * and callback, then shows it.
 */
package com.obnevio.mindmap.link

import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.MindMapFragment
import logutil.LogUtil
import app.log2.LogRouter

class ShowLinkDialogTask(
        private val fragment: MindMapFragment,
        private val composer: RichTextComposerCe?,
        private val event: OpenNodeLinkEvent?,
        private val callback: ((OpenNodeLinkEvent) -> Unit)?,
) : Runnable {
    override fun run() {
        try {
            LinkDialogHolder.dialog = LinkDialogHolder.LinkSearchDialog(
                    fragment.requireActivity(),
                    composer,
                    fragment.isMindMapMode(),
                    fragment.noteGuid,
            )
            LinkDialogHolder.dialog?.let {
                it.bindEvent(event, callback)
                it.show()
            }
        } catch (t: Throwable) {
            if (!Evernote.isPublicBuild() && LogRouter.isLoggable(5, null)) {
                LogUtil.log("mind map log :", "showInsertLinkDialog error", 5, null, t)
            }
        }
    }
}
