/*
 * Node click handler: copies the event's x, y, width and cut flag, then shows the node menu on the
 * UI thread.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.NodeClickEvent

internal class MindMapNodeClickHandler(private val fragment: MindMapFragment) : (NodeClickEvent) -> Unit {

    override fun invoke(it: NodeClickEvent) {
        val x = it.x
        val y = it.y
        val width = it.width
        val canCut = it.canCut
        fragment.requireActivity().runOnUiThread(ShowNodeMenuRunnable(fragment, x, y, width, canCut))
    }
}
