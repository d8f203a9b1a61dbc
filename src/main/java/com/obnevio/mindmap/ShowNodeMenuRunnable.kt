/*
 * When run, this shows the node click menu over the composer's web view. It multiplies the node's
 * left, top and width by the web view's scale, and it keeps the fragment's view layer visible
 * until the popup is dismissed. Nothing happens unless left, top and scale are all non-null and a
 * web view exists.
 */
package com.obnevio.mindmap

import android.util.Log
import android.widget.PopupWindow
import com.obnevio.mindmap.nodemenu.NodeClickMenu

private const val TAG = "ShowNodeMenuRunnable"

class ShowNodeMenuRunnable(
    private val fragment: MindMapFragment,
    private val left: Double?,
    private val top: Double?,
    private val scale: Double?,
    private val noObject: Boolean?
) : Runnable {
    override fun run() {
        if (left != null && top != null && scale != null) {
            fragment.composer?.webView?.let {
                Log.d(TAG, "click node: left-$left;top-$top")
                NodeClickMenu.showNodeClickMenu(
                    view = it,
                    editor = fragment.composer,
                    nodeX = left * it.scale,
                    nodeY = top * it.scale,
                    nodeWidth = scale * it.scale,
                    onDismissListener = PopupWindow.OnDismissListener {
                        fragment.setViewLayerVisible(false)
                    },
                    canCutNode = noObject
                )
                fragment.setViewLayerVisible(true)
            }
        }
    }

}
