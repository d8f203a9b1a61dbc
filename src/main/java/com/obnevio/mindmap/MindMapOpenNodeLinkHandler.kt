/*
 * Opens a node's link: in edit mode it shows the link menu on the UI thread, otherwise it opens
 * the link directly through the link handler with the fragment's composer.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.obnevio.mindmap.link.MindMapLinkHandler
import com.obnevio.mindmap.link.ShowLinkClickMenuTask

internal class MindMapOpenNodeLinkHandler(private val fragment: MindMapFragment) : (OpenNodeLinkEvent) -> Unit {

    override fun invoke(it: OpenNodeLinkEvent) {
        if (fragment.isInEditMode()) {
            fragment.requireActivity().runOnUiThread(ShowLinkClickMenuTask(fragment, fragment.composer, it))
        } else {
            MindMapLinkHandler.openLink(fragment, it, fragment.composer)
        }
    }
}
