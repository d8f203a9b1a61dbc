/*
 * Shows a single popup of node actions above a mind-map node and keeps it in place while the
 * canvas scrolls. showNodeClickMenu runs NodeClickMenuAction on the UI thread, which reads the
 * view's screen position and calls showAtNode. showAtNode inflates and measures the menu, hides
 * cut unless allowed, and computes a clamped position. It then wires each direct TextView child to
 * NodeMenuClickListener and replaces the stored popup. popupWindow, showX and showY are shared
 * state: updateWhenScroll moves the popup from the last stored position.
 */
package com.obnevio.mindmap.nodemenu

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.children
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.oldEverTask.R
import android.utils.dpToPx
import kotlin.math.roundToInt
import org.jetbrains.anko.runOnUiThread

object NodeClickMenu {
    /**
     * Only one popup is kept; NodeClickMenuAction reads this right after showAtNode to attach its
     * dismiss listener.
     */
    internal var popupWindow: PopupWindow? = null
    private var showX: Int? = null
    private var showY: Int? = null

    // Centres the menu above the node; negative offsets are clamped to zero
    internal fun showAtNode(
        anchor: View,
        editor: RichTextComposerCe,
        nodeX: Double,
        nodeScreenX: Int,
        nodeY: Double,
        nodeScreenY: Int,
        nodeWidth: Double,
        canCutNode: Boolean?
    ) {

        val linearLayout = LayoutInflater.from(anchor.context)
            .inflate(R.layout.menu_mind_map_node_click, null)
        linearLayout.findViewById<View>(R.id.tv_cut)
            .visibility =
                if (canCutNode == true) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        // Measuring before display gives the menu's natural size, which the centring maths below
        // needs.
        linearLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // With nodeWidth 200, nodeX 50 and a 300 px wide menu, the offset is 100 + (50 - 150) = 0,
        // so the menu starts at nodeScreenX; with nodeX 20 it is -30 and gets clamped to 0.
        val xOffset = nodeWidth / 2 + (nodeX - linearLayout.measuredWidth / 2)
        val showingX = (nodeScreenX + if (xOffset < 0) {
            0.0
        } else {
            xOffset
        }).roundToInt()
        // Only the offset is clamped, not the final coordinate; with nodeY 100, a menu 80 px high
        // and 5 dp converting to 15 px, the menu lands 5 px below nodeScreenY.
        val showingY = (nodeScreenY + (nodeY - (linearLayout.measuredHeight + anchor.context.dpToPx(5)))
            .run {
                if (this < 0) {
                    0.0
                } else {
                    this
                }
            }).roundToInt()
        if (linearLayout is LinearLayout) {
            val parent = linearLayout
            // Only direct TextView children get a listener; views nested deeper in the layout stay
            // unwired.
            parent.children.filter(IsTextViewPredicate).forEach {
                (it as TextView).setOnClickListener(NodeMenuClickListener(editor))
            }
        }
        logD("showNodeClickPopupMenu: x-${anchor.x} ;y-${anchor.y}; showingX-${showingX};showingY-${showingY}")
        // Dismisses the previous popup, then replaces the stored one.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Stored so updateWhenScroll can move the popup relative to where it was last placed.
        showX = showingX
        showY = showingY
        popupWindow?.showAtLocation(anchor, Gravity.NO_GRAVITY, showingX, showingY)
    }

    fun showNodeClickMenu(
        view: View,
        editor: RichTextComposerCe,
        nodeX: Double,
        nodeY: Double,
        nodeWidth: Double,
        canCutNode: Boolean?,
        onDismissListener: PopupWindow.OnDismissListener
    ) {
        view.context?.let {
            it.runOnUiThread(
                NodeClickMenuAction(
                    view,
                    editor,
                    nodeX,
                    nodeY,
                    nodeWidth,
                    canCutNode,
                    onDismissListener
                )
            )
        }

    }

    /**
     * offsetY is treated as the change since the previous call: with showY 400, two calls with 30
     * move the popup to 370 and then 340. Nothing happens when no popup is showing.
     */
    fun updateWhenScroll(offsetY: Int) {
        val message = "updateNodeClickMenuWhenScroll :  isShowing:${popupWindow?.isShowing} offsetY-$offsetY"
        logD(message)
        popupWindow?.run {
            if (this.isShowing && showX != null && showY != null) {
                logD("updateNodeClickMenuWhenScroll :  x-${showX} y-${showY} offsetY-$offsetY")
                this.update(showX!!, showY!! - offsetY, this.width, this.height)
                showY = showY!! - offsetY
            }

        }

    }

}
