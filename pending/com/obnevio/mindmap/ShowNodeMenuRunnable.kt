package com.obnevio.mindmap

import android.widget.PopupWindow
import com.obnevio.mindmap.nodemenu.NodeClickMenu

class ShowNodeMenuRunnable(
    private val fragment: MindMapFragment,
    private val left: Double?,
    private val top: Double?,
    private val scale: Double?,
    private val noObject: Boolean?
) : Runnable {
    override fun run() {
        // Only shows the menu when all three coordinates are present; a missing value skips it
        // silently.
        if (left != null && top != null && scale != null) {
            fragment.composer?.webView?.let {
                LOGGER.d(TAG, "click node: left-$left;top-$top")
                NodeClickMenu.showNodeClickMenu(
                    webView = it,
                    composer = fragment.composer,
                    left = left * it.scale,
                    top = top * it.scale,
                    scale = scale * it.scale,
                    onDismissListener = PopupWindow.OnDismissListener {
                        fragment.setViewLayerVisible(false)
                    },
                    noObject = noObject
                )
                // The view layer is made visible after the menu is shown, and the dismiss listener
                // hides it again.
                fragment.setViewLayerVisible(true)
            }
        }
    }

}
