/*
 * Turns a tap on a node menu item into a mind-map editor command, sends it with no argument, then
 * dismisses the mind-map guide.
 */
package com.obnevio.mindmap.nodemenu

import android.view.View
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.obnevio.oldEverTask.R
import app.guide.MindMapGuide

class NodeMenuClickListener(private val editor: RichTextComposerCe) : View.OnClickListener {
    override fun onClick(child: View) {
        // Any id other than copy, cut or paste falls through to the edit command.
        val command = when (child.id) {
            R.id.tv_copy -> {
                JavascriptCommand.CeCommand.MIND_MAP_COPY_NODE
            }
            R.id.tv_cut -> {
                JavascriptCommand.CeCommand.MIND_MAP_CUT_NODE
            }
            R.id.tv_paste -> {
                JavascriptCommand.CeCommand.MIND_MAP_PASTE_NODE
            }
            else -> {
                JavascriptCommand.CeCommand.MIND_MAP_EDIT_NODE
            }
        }
        logD("showNodeClickPopupMenu click $command")
        editor.applyRichTextCommand(command, null)
        MindMapGuide.dismiss()
    }
}
