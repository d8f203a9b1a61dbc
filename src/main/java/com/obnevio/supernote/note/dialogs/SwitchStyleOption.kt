/*
 * For block menus, tracks callout or code-block changes, then opens a BlockTypeToolbar. The
 * toolbar gets the commands object, the block position and the current BlockType.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.views.BlockTypeToolbar
import blocks.BlockType

object SwitchStyleOption : SuperNoteOption(R.string.switch_style, { fragment, commands, event, track ->
    when (event) {
        is ShowBlockMenuEvent -> {
            when (BlockType.fromType(event.blockType)) {
                BlockType.CALLOUT -> {
                    track?.invoke("callout_bottom_change")
                }
                BlockType.CODE_BLOCK -> {
                    track?.invoke("codeblock_bottom_change")
                }
                else -> { }
            }
            // The toolbar only opens when fragment is non-null; context!! throws if that
            // fragment's context is null.
            fragment?.run {
                BlockTypeToolbar(
                        context!!,
                        commands,
                        event.pos,
                        BlockType.fromType(event.blockType)
                ).show()
            }
        }
    }
})
