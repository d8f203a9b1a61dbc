/*
 * Passes content-changed events to the composer callback, posted through the context's handler so
 * the callback runs on that handler's thread.
 */
package com.obnevio.note.composer.richtext.ce.event

import app.log2.LogRouter
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.note.composer.richtext.RichTextComposerCe

/**
 * @description content 变化 Handler
 */
internal class ContentChangedEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is ContentChangedCeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is ContentChangedCeEvent) {
            if (LogRouter.isLoggable(3, null)) {
                LogRouter.log(3, null, null, "ContentChangedCeEventHandler contentChanged params is: " + ceEvent.module)
            }
            // When context.handler is null, nothing is posted and the event is lost. The callback
            // is read inside the runnable, so a callback that is null at run time is skipped.
            context.handler?.post(Runnable {
                val callback = context.composerCallback ?: return@Runnable
                (callback as RichTextComposerCe).onContentChanged2(ceEvent)
            })
        }
    }
}
