/*
 * Sends each CE event to the first handler in an ordered list whose canHandle accepts it, and
 * remembers that handler by the event's message id so later events with the same id skip the scan.
 * Every handler call gets the one EventContext given at construction. Exceptions from canHandle or
 * handle are logged at level 6 and swallowed, so routing itself does not throw.
 */
package com.obnevio.note.composer.richtext.ce.event

import app.log2.LogRouter
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.messageId

/**
 * @description CE 事件路由器
 *  1. 在 handlers 中加入新增的 ce 事件处理类
 *  2. 在 EventContext 中根据实际业务需要，加入更多 object
 */
class CeEventRouter(
    val context: EventContext
) {
    /**
     * Order decides the winner, because the scan stops at the first match. One class can appear
     * several times with different integer arguments, and each instance is checked on its own.
     */
    private val handlers = arrayListOf(
        // 注意 handler 的顺序，会根据顺序判断是否能够 handle
        AppActivationRouter(0),
        ContentChangedEventHandler(), ContentLoadedEventHandler(), FormDialogFullscreenHandler(0),
        LanguageMenuAndFormHandler(1), ActionNotificationHandler(), ActionDeniedHandler(), MindMapModeHandler(),
        MindMappingAnalyticsHandler(), CommonEventHandler, AudioWaveDataHandler(), BookmarkLinkMenuHandler(2),
        CreateTaskOrOpenTaskHandler(1), FormDialogFullscreenHandler(1), AppActivationRouter(1), EditTableColumnTitleHandler(),
        LanguageMenuAndFormHandler(0), ConvertRteOrAttachmentHandler(1), BookmarkLinkMenuHandler(1),
        CutOrSelectTimeHandler(1), SuperNoteStateHandler(1), TaskInfoHandler(), CreateTaskOrOpenTaskHandler(0),
        CopyOrTemplateHandler(1), DownloadOrBlockMenuHandler(1), AppActivationRouter(2), RteAttachmentAudioHandler(1),
        RteAttachmentAudioHandler(2), AwarenessVideoPaywallHandler(1), AwarenessVideoPaywallHandler(2),
        BookmarkLinkMenuHandler(0), CopyOrTemplateHandler(0), CutOrSelectTimeHandler(0), ConvertRteOrAttachmentHandler(0),
        AwarenessVideoPaywallHandler(0), SuperNoteStateHandler(0), DownloadOrBlockMenuHandler(0), RteAttachmentAudioHandler(0)
    )

    /**
     * Keyed by message id and filled only after a handle call returns normally. Nothing removes
     * entries, so once an id is cached, all later events with that id go straight to that handler
     * without canHandle.
     */
    private val handlerCache = mutableMapOf<String, CeEventHandler>()
    fun route(ceEvent: CeEvent) {
        val messageId: String = ceEvent.javaClass.messageId()
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "CeEventRouter route messageId is: $messageId $ceEvent")
        }
        // If the cached handler throws, the error is logged and the method returns without falling
        // back to the list scan.
        val exist = handlerCache[messageId]
        if (null != exist) {
            try {
                exist.handle(ceEvent, context)
            } catch (e: Exception) {
                LogRouter.log(6, null, e, null)
            }
            return
        }
        // If canHandle or handle throws, the loop moves on to later handlers and nothing is
        // cached. An event that no handler accepts is dropped without a log.
        for (h in handlers) {
            try {
                if (h.canHandle(ceEvent)) {
                    h.handle(ceEvent, context)
                    handlerCache[messageId] = h
                    break
                }
            } catch (e: Exception) {
                LogRouter.log(6, null, e, null)
            }
        }
    }
}
