/*
 * Holds the shared objects that CeEventRouter passes to every handler: the fragment, the Android
 * context, the UI handler, the composer callback, and mutable state that handlers read and write
 * between events.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Context
import android.os.Handler
import app.composer.EditorCommands
import app.composer.WaveformQueue
import ce.dispatch.EditorType
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.Account
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.ConditionCheck

/**
 * @description Event Handler context
 */
class EventContext(
    val noteDataManager: EditorCommands?, // JS 执行命令
    editor: EditorType, // Editor 实例
    val account: Account, // logged User
    val fragment: CeNoteFragment?, // Note fragment
    val context: Context?, // Activity context
    val eventParser: CeJavascriptEventParser?, // CE js事件解析器
    val handler: Handler?, // Ui Thread Handler
    val composerCallback: RichTextComposerCe?,
    val notificationPipeline: ActionNotificationPipeline?,
    resourceCache: AttachmentCollection, // 附件 collection
    val audioDataManager: WaveformQueue, // 音频需要的管理
) {
    /**
     * Set after construction. While it is null, ContentLoadedEventHandler skips its
     * template-enabled query.
     */
    var editor: NoteEditorBridge? = null
    var noteListener: ConditionCheck? = null
    /**
     * Holds the last CREATE_TEMPLATE enabled result. Because it starts false, the first true
     * result triggers an action-bar refresh, and a first false result does not.
     */
    var isEnabled: Boolean = false
}
