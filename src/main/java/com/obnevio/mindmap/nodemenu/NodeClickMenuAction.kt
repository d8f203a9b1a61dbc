/*
 * Runs on the UI thread through showNodeClickMenu: it reads the anchor view's screen position and
 * shows the node menu relative to it. Exceptions are caught and logged only outside public builds.
 */
package com.obnevio.mindmap.nodemenu

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.PopupWindow
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import logging.Logger2
import logutil.LogUtil

class NodeClickMenuAction(
    private val view: View,
    private val editor: RichTextComposerCe,
    private val nodeX: Double,
    private val nodeY: Double,
    private val nodeWidth: Double,
    private val canCutNode: Boolean?,
    private val onDismissListener: PopupWindow.OnDismissListener
) : (Context) -> Unit {

    override fun invoke(it: Context) {
        try {
            intArrayOf(0, 0).let {
                // Fills the array with the view's screen x and y, which showAtNode adds to the
                // node's coordinates.
                view.getLocationOnScreen(it)
                NodeClickMenu.showAtNode(
                    view,
                    editor,
                    nodeX,
                    it[0],
                    nodeY,
                    it[1],
                    nodeWidth,
                    canCutNode
                )
                // Set after showAtNode because showAtNode creates a new PopupWindow on each call;
                // setting it earlier would attach it to the old popup.
                NodeClickMenu.popupWindow?.setOnDismissListener(onDismissListener)
            }
        } catch (e: Throwable) {
            if (!Evernote.isPublicBuild() && Logger2.isLoggable(Log.WARN, null)) {
                LogUtil.log("mind map log :", "showNodeClickMenu error", Log.WARN, null, e)
            }
        }
    }
}
