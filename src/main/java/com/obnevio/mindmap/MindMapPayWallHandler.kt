/*
 * Maps a pay wall event's type string to the matching pay wall, shown through the parent fragment
 * manager for this note.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapPayWallEvent
import com.obnevio.mindmap.paywall.MindMapPayWall

internal class MindMapPayWallHandler(private val fragment: MindMapFragment) : (MindMapPayWallEvent) -> Unit {

    override fun invoke(it: MindMapPayWallEvent) {
        // Only "outlineMode" and "nodeLimit" are handled; any other type does nothing.
        when (it.type) {
            "outlineMode" -> {
                MindMapPayWall.showPayWall(fragment.parentFragmentManager, MindMapPayWall.PayWallType.OUTLINE_MODE, fragment.noteGuid)
            }
            "nodeLimit" -> {
                MindMapPayWall.showPayWall(fragment.parentFragmentManager, MindMapPayWall.PayWallType.NODE_OVER, fragment.noteGuid)
            }
        }
    }
}
