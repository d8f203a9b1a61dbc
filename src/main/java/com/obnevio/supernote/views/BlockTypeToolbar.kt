/*
 * Dialog showing one image button per block type. Tapping a button asks the editor commands to
 * convert the block at position to that type, and then the dialog closes. The viewIdToBlockType
 * map drives all three steps: it picks which button to tint for the current type, lists the views
 * that get this click listener, and maps a clicked id back to a BlockType.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import base.BaseDialog
import app.composer.EditorCommands
import com.obnevio.oldEverTask.R
import blocks.BlockType

class BlockTypeToolbar(
    context: Context?,
    private val listener: EditorCommands?,
    private val position: Int,
    private val blockType: BlockType
) : BaseDialog(context), View.OnClickListener {

    /**
     * Every id here must exist in the dialog layout, because bindClickListeners calls
     * setOnClickListener on each lookup without a null check.
     */
    private val viewIdToBlockType: Map<Int, BlockType> = mapOf(
        R.id.t to BlockType.PARAGRAPH,
        R.id.h1 to BlockType.HEADER1,
        R.id.h2 to BlockType.HEADER2,
        R.id.h3 to BlockType.HEADER3,
        R.id.quote to BlockType.BLOCK_QUOTE,
        R.id.callOut to BlockType.CALLOUT,
        R.id.todolist to BlockType.TODOLIST,
        R.id.project_list to BlockType.UL,
        R.id.num_list to BlockType.OL,
        R.id.inline_code to BlockType.CODE_BLOCK
    )

    override fun applyTint() {
        // This is a reverse lookup by value. If several ids shared a type, the first one in
        // insertion order would win. If no id matches, no button is tinted.
        val key = viewIdToBlockType.filterValues { it == blockType }.keys.firstOrNull()
        if (key != null) {
            val view = findViewById<ImageView>(key)
            ImageViewCompat.setImageTintList(
                view,
                ColorStateList.valueOf(context.resources.getColor(R.color.everhub_search_cancle_text))
            )
        }
    }

    override fun bindClickListeners() {
        viewIdToBlockType.keys.forEach { id ->
            findViewById<View>(id).setOnClickListener(this@BlockTypeToolbar)
        }
    }

    override fun onClick(view: View?) {
        view?.apply {
            viewIdToBlockType[view.id]?.let {
                listener?.convertBlock(position, it.type)
            }
        }
        // The dialog closes even when the view is null or its id is not in the map, in which case
        // no conversion is sent.
        dismiss()
    }
}
