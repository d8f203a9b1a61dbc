/*
 * Sends a tap on a table column title to the SuperNoteFragment on the main thread.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.os.Handler
import android.os.Looper
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * @description 点击 表格 列标题的 handler
 */
internal class EditTableColumnTitleHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is EditTableColumnTitleEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent !is EditTableColumnTitleEvent || context.fragment !is SuperNoteFragment) return
        // post 到主线程执行
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                (context.fragment as SuperNoteFragment).onEditTableColumnTitle(ceEvent)
            }
        })
    }
}
