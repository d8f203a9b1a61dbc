/*
 * Turns editor UI actions into JavascriptCommand builders and sends them through the
 * NoteEditorBridge installed with setEditor. Most actions go through dispatch, which attaches data
 * only when it is non-null and calls execCommand2 with no result callback. sendCommand,
 * sendWithText and sendListCommand are narrower variants of that path. Queries such as copy, cut,
 * insertOnlineVideo and getResources instead use queryCommandValue or queryCommandEnabled and
 * reply through a ResultCallback. While no bridge is set, fire-and-forget commands do nothing,
 * whereas insertOnlineVideo and getResources still answer their callbacks.
 */
package app.composer

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.types.ResultCallback
import app.log2.LogRouter
import app.ui.EnumConverter
import com.evernote.help.PromoPrefs
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.jsexec.AttachmentCe
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge
import com.evernote.util.JsonBuilder
import org.json.JSONArray

class EditorCommands(private val context: Context) {
    /**
     * Every send reads this through a safe call, so commands issued before setEditor, or after
     * setEditor(null), are dropped without error.
     */
    private var editor: NoteEditorBridge? = null

    /**
     * Replaces the bridge for all later calls; passing null detaches it, which turns every command
     * into a no-op.
     */
    fun setEditor(e: NoteEditorBridge?) {
        this.editor = e
    }

    fun justifyCenter() {
        dispatch(CeCommand.JUSTIFY_CENTER)
    }

    fun justifyRight() {
        dispatch(CeCommand.JUSTIFY_RIGHT)
    }

    fun justifyLeft() {
        dispatch(CeCommand.JUSTIFY_LEFT)
    }

    /**
     * Sends the six fields as one BOOKMARK object tagged with NoteChangeType.INSERT's value;
     * updateBookmark sends the same shape tagged UPDATE.
     */
    fun insertBookmark(url: String, icon: String, title: String, description: String, thumbnail: String, hash: String) {
        sendBookmark(NoteChangeType.INSERT, url, icon, title, description, thumbnail, hash)
    }

    fun insertTodoList() {
        dispatch(CeCommand.INSERT_TODOLIST)
    }

    fun insertPlaceBlock() {
        dispatch(CeCommand.PLACE_INSERT_BLOCK)
    }

    fun setFontSize(fontSize: String) {
        dispatch(CeCommand.FONT_SIZE, fontSize)
    }

    /**
     * Goes through sendCommand, so only the BOLD id reaches the editor; the same holds for italic,
     * strikethrough and underline.
     */
    fun toggleBold() {
        sendCommand(CeCommand.BOLD, "bold")
    }

    fun toggleItalic() {
        sendCommand(CeCommand.ITALIC, "italic")
    }

    /**
     * Wraps the source in an object {"source": ...}, whereas insertOnlineVideo sends the bare
     * string and reports back whether the command is enabled.
     */
    fun insertOnlineVideoSource(source: String) {
        val builder = JsonBuilder.create()
        builder.put("source", source)
        dispatch(CeCommand.ONLINE_VIDEO, builder)
    }

    fun toggleStrikethrough() {
        sendCommand(CeCommand.STRIKETHROUGH, "strikethrough")
    }

    fun toggleUnderline() {
        sendCommand(CeCommand.UNDERLINE, "underline")
    }

    /**
     * Builds the command by hand, but the result matches dispatch(CeCommand.PASTE, text): text as
     * data, asynchronous, no callback.
     */
    fun pasteText(text: String) {
        val editor = editor

        if (editor != null) {
            val builder = JavascriptCommand.Builder(CeCommand.PASTE)
            builder.setData(text)
            editor.execCommand2(builder, true, null)
        }
    }

    fun removeFormat() {
        dispatch(CeCommand.REMOVE_FORMAT)
    }

    fun insertCode() {
        dispatch(CeCommand.CODE)
    }

    fun updateBookmark(url: String, icon: String, title: String, description: String, thumbnail: String, hash: String) {
        sendBookmark(NoteChangeType.UPDATE, url, icon, title, description, thumbnail, hash)
    }

    fun unlink() {
        dispatch(CeCommand.UN_LINK)
    }

    fun insertDate() {
        dispatch(CeCommand.DATE)
    }

    fun insertCodeBlock() {
        dispatch(CeCommand.CODE_BLOCK)
    }

    /**
     * The Boolean is non-null, so dispatch attaches it even when it is false.
     */
    fun setActive(active: Boolean) {
        dispatch(CeCommand.ACTIVE, active)
    }

    /**
     * Issues PLACE_INSERT_BLOCK first and then BLOCK_QUOTE, as two separate asynchronous commands;
     * insertCallOut and insertHorizontalRule follow the same two-step order.
     */
    fun insertBlockQuote() {
        insertPlaceBlock()
        dispatch(CeCommand.BLOCK_QUOTE)
    }

    fun insertCallOut() {
        insertPlaceBlock()
        dispatch(CeCommand.CALL_OUT)
    }

    fun insertHorizontalRule() {
        insertPlaceBlock()
        sendCommand(CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule")
    }

    /**
     * Unlike most no-argument commands, this one carries the string "focus" as its data.
     */
    fun focus() {
        dispatch(CeCommand.FOCUS, "focus")
    }

    /**
     * Sends a one-element array [{"hash": ..., "action": "update", "metaexist": false}] with
     * isAsynInvoke false. This is the same command and path that sendAttachmentUpdates uses.
     */
    fun updateResourceMeta(hash: String?) {
        val attachmentsArray = JSONArray()
        val jsonObject = JsonBuilder.create()
        jsonObject.put("hash", hash)
        val attachmentMetaObj = jsonObject.json
        attachmentMetaObj.put("action", "update")
        attachmentMetaObj.put("metaexist", false)
        attachmentsArray.put(attachmentMetaObj)
        dispatch(CeCommand.RESOURCES, attachmentsArray, false)
    }

    /**
     * Asks the editor for the COPY value and hands the reply to a ClipboardCopyConsumer labelled
     * "Copy"; cut does the same with CUT and "Cut".
     */
    fun copy(isSelectionEmpty: Boolean = false, isReadonly: Boolean = false, isTextChecked: Boolean = false, isImageChecked: Boolean = false) {
        val commandBuilder = JavascriptCommand.Builder(CeCommand.COPY)

        editor?.queryCommandValue(commandBuilder, true, ClipboardCopyConsumer<String>("Copy"))
    }

    fun cut(isSelectionEmpty: Boolean = false, isReadonly: Boolean = false, isTextChecked: Boolean = false, isImageChecked: Boolean = false) {
        val commandBuilder = JavascriptCommand.Builder(CeCommand.CUT)

        editor?.queryCommandValue(commandBuilder, true, ClipboardCopyConsumer<String>("Cut"))
    }

    /**
     * Records a timestamp under "fd_sublists" before sending INDENT; outdent does the same for
     * OUTDENT.
     */
    fun indent() {
        sendListCommand(CeCommand.INDENT, "indent_right", "fd_sublists")
    }

    fun outdent() {
        sendListCommand(CeCommand.OUTDENT, "indent_left", "fd_sublists")
    }

    /**
     * Sends HEADING with an empty-string payload, whereas setHeading sends the same command with a
     * FontWeight's value.
     */
    fun insertHeading() {
        dispatch(CeCommand.HEADING, "")
    }

    fun insertUnorderedList() {
        this.sendListCommand(CeCommand.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list")
    }

    fun insertOrderedList() {
        this.sendListCommand(CeCommand.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list")
    }

    fun insertTodo() {
        this.sendListCommand(CeCommand.INSERT_TODO, "checkbox", "fd_markup_list")
    }

    fun setHeading(heading: FontWeight) {
        dispatch(CeCommand.HEADING, heading.value)
    }

    /**
     * The builder object itself is the command data, with rows and columns as ints;
     * insertSmartTable sends the same shape under INSERT_SMART_TABLE.
     */
    fun insertTable(rows: Int, cols: Int) {
        val builder = JsonBuilder.create()
        builder.put("rows", rows)
        builder.put("columns", cols)
        dispatch(CeCommand.INSERT_TABLE, builder)
    }

    fun setForeColor(color: String) {
        dispatch(CeCommand.FORE_COLOR, color)
    }

    /**
     * The JSON text goes through setRawData rather than setData, so it is passed as the raw
     * string.
     */
    fun resolveFormDialog(json: String) {
        this.sendWithText(CeCommand.RESOLVE_FORM_DIALOG, json)
    }

    /**
     * An empty color maps to "transparent": setHighlight("") sends "transparent", while
     * setHighlight("#ff0") sends "#ff0".
     */
    fun setHighlight(color: String) {
        val builder = JavascriptCommand.Builder(CeCommand.HIGHLIGHT)
        builder.setData(if (color.isEmpty()) "transparent" else color)
            this.editor?.execCommand2(builder, true, null)
    }

    /**
     * Both this and dispatchMessage send ACTIVATE_APP with raw text; a null type is passed
     * straight to setRawData.
     */
    fun activateApp(type: String?) {
        this.sendWithText(CeCommand.ACTIVATE_APP, type)
    }

    /** Hands the editor an activated CE app's payload (its JSON commands) to run. */
    fun dispatchMessage(message: String) {
        this.sendWithText(CeCommand.ACTIVATE_APP, message)
    }

    /**
     * Serialises {"pos": id, "blockType": ...} to a string and sends it raw, unlike the table
     * methods, which pass the builder as data.
     */
    fun convertBlock(id: Int, blockType: String) {
        val builder = JsonBuilder.create()
        builder.put("pos", id)
        builder.put("blockType", blockType)
        this.sendWithText(CeCommand.CONVERT_BLOCK, builder.json.toString())
    }

    /**
     * The consumer gets false at once when there is no editor or when source is null or empty.
     * Otherwise the answer comes from the bridge's queryCommandEnabled.
     */
    fun insertOnlineVideo(source: String?, consumer: ResultCallback<Boolean>) {
        val editor = editor
        if (editor != null && !TextUtils.isEmpty(source)) {
            val builder = JavascriptCommand.Builder(CeCommand.ONLINE_VIDEO)
            builder.setData(source)
            this.editor?.queryCommandEnabled(builder, true, consumer)
        } else {
            consumer.accept(false)
        }
    }

    /**
     * With no editor the callback receives an empty list immediately. Otherwise the RESOURCES
     * value is queried, passing query as the bridge's second argument, and the reply is filtered
     * by collectResources. A null or "undefined" reply never reaches the callback.
     */
    fun getResources(noteGuid: String?, hash: String, ref: String?, query: Boolean, noteCallback: (List<AttachmentCe>) -> Unit) {
        val editor = editor
        if (editor == null) {
            noteCallback.invoke(ArrayList())
        } else {

            // Collects the resources reported by the editor that match the given hash and, if set, reference
            fun collectResources(value: Any?) {

                var str = value as String?

                if (str != null && !"undefined".equals(str, ignoreCase = true)) {
                    val list = ArrayList<DraftResource>()
                    try {
                        // An entry is kept only when all of these hold: its url is not
                        // "undefined", its hash equals the argument, its reference equals ref (or
                        // ref is null), and the built attachment's URI is non-null and not "null".
                        // For example, with ref null, two entries with matching hashes and real
                        // URIs both end up in the list.
                        val resources = JSONArray(str)
                        var n = 0
                        val max = resources.length()
                        while (n < max) {
                            val res = resources.getJSONObject(n)
                            // optString gives "" when url is absent, so entries without a url
                            // still pass this check.
                            if (res.optString("url") != "undefined") {
                                // getString throws if hash or reference is missing. That exception
                                // ends the loop early, but the entries collected so far are still
                                // delivered below.
                                val resHash = res.getString("hash")
                                if (hash == resHash) {
                                    val ref0 = res.getString("reference")
                                    if (ref == null || ref == ref0) {
                                        val attachment =
                                            AttachmentCe.fromJSON(context, noteGuid, res, hash, null)
                                        if (attachment.getUri() != null && "null" != attachment.getUri().toString()) {
                                            list.add(attachment)
                                        }
                                    }
                                }
                            }
                            n++
                        }
                    } catch (error: Throwable) {
                        LogRouter.log(Log.ERROR, null, error, null)
                    }
                    // Runs once per non-null reply, even when nothing matched, in which case the
                    // list is empty.
                    noteCallback.invoke(list as List<AttachmentCe>)
                }
            }

            val consumer = object : ResultCallback<String?> {
                override fun accept(str: String?) = collectResources(str)
            }

            this.editor?.queryCommandValue(JavascriptCommand.Builder(CeCommand.RESOURCES), query, consumer)
        }
    }

    fun confirmAudioMark() {
        dispatch(CeCommand.CONFIRM_AUDIO_MARK)
    }

    /**
     * Each attachment becomes the map from toMap, keyed by its hex hash, plus "action": "update".
     * Illegal attachments also get metaexist true and uploadstate "uploaded", and a non-null
     * displayName is written into every entry. Everything goes out as one synchronous RESOURCES
     * command, so an empty list sends an empty array.
     */
    fun sendAttachmentUpdates(attachments: List<AttachmentCe>, isLocal: Boolean,
        isEmpty: Boolean, isIllegal: Boolean, displayName: String? = null) {
        val attachmentsArray = JSONArray()
        for (attachmentCe in attachments) {
            val jsonBuilder = attachmentCe.toMap(EnumConverter.bytesToHex(attachmentCe.hash), isLocal, isEmpty, isIllegal)
            val attachmentMetaObj = jsonBuilder.json
            attachmentMetaObj.put("action", "update")
            if (isIllegal) {
                attachmentMetaObj.put("metaexist", true)
                attachmentMetaObj.put("uploadstate", "uploaded")
            }
            if (displayName != null) {
                attachmentMetaObj.put("displayname", displayName)
            }
            Log.d("==========, ", attachmentCe.getUri().toString())
            attachmentsArray.put(attachmentMetaObj)
        }
        dispatch(CeCommand.RESOURCES, attachmentsArray, false)
    }

    /**
     * Smart-table commands locate the block by pos; the column-header setters below also add the
     * column index colseq.
     */
    fun showSmartTableMoreAction(pos: Int) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        dispatch(CeCommand.SMART_TABLE_MORE_ACTION, builder)
    }

    // SuperNoteFragment's menu names for the smart-table actions of the selected block.
    fun showMoreMenu(pos: Int) = showSmartTableMoreAction(pos)

    fun showStatistics(pos: Int) = toggleSmartTableStatistics(pos)

    fun insertSmartTable(rows: Int, cols: Int) {
        val builder = JsonBuilder.create()
        builder.put("rows", rows)
        builder.put("columns", cols)
        dispatch(CeCommand.INSERT_SMART_TABLE, builder)
    }

    /**
     * Sends guid and title; either may be null.
     */
    fun setDateTaskInfo(id: String?, taskTitle: String?) {
        val builder = JsonBuilder.create()
        builder.put("guid", id)
        builder.put("title", taskTitle)
        dispatch(CeCommand.DATE_TASK_INFO, builder)
    }

    fun toggleSmartTableStatistics(pos: Int) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        dispatch(CeCommand.SMART_TABLE_TOGGLE_STATISTICS, builder)
    }

    fun setSmartTableHeaderName(pos: Int, colseq: Int, name: String?) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        builder.put("name", name)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_NAME, builder)
    }

    fun setSmartTableHeaderTextAlign(pos: Int, colseq: Int, align: String?) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        builder.put("align", align)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN, builder)
    }

    /**
     * Highlight, fore color and background color all use the key "color", so only the command id
     * tells the editor which one to change.
     */
    fun setSmartTableHeaderHighlight(pos: Int, colseq: Int, color: String) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        builder.put("color", color)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_HIGHLIGHT, builder)
    }

    fun setSmartTableHeaderForeColor(pos: Int, colseq: Int, foreColor: String) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        builder.put("color", foreColor)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_FORE_COLOR, builder)
    }

    fun setSmartTableHeaderBackgroundColor(pos: Int, colseq: Int, color: String) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        builder.put("color", color)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR, builder)
    }

    /**
     * Bold, italics, strike-through and underline carry no value, only the target block and
     * column.
     */
    fun setSmartTableHeaderBold(pos: Int, colseq: Int) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_BOLD, builder)
    }

    fun setSmartTableHeaderItalics(pos: Int, colseq: Int) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_ITALICS, builder)
    }

    fun setSmartTableHeaderStrikeThrough(pos: Int, colseq: Int) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH, builder)
    }

    fun setSmartTableHeaderUnderline(pos: Int, colseq: Int) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_UNDERLINE, builder)
    }

    fun setSmartTableColumnHeaderFontSize(pos: Int, colseq: Int, size: Int) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("column", colseq)
        builder.put("fontSize", size)
        dispatch(CeCommand.SMART_TABLE_COLUMN_HEADER_FONT_SIZE, builder)
    }

    /**
     * Sends the block position and the chosen language name under CODE_BLOCK_LANGUAGE_SELECT.
     */
    fun selectCodeBlockLanguage(pos: Int, language: String) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        builder.put("language", language)
        dispatch(CeCommand.CODE_BLOCK_LANGUAGE_SELECT, builder)
    }

    fun deleteSuperNoteBlock(pos: Int) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        dispatch(CeCommand.SUPER_NOTE_BlOCK_DELETE, builder)
    }

    /** Clears the editor's block selection, which closes the block's menus and popups. */
    fun resetState() {
        dispatch(CeCommand.UN_SELECT)
    }

    fun deactivateSmartTable(pos: Int) {
        val builder = JsonBuilder.create()
        builder.put("pos", pos)
        dispatch(CeCommand.SMART_TABLE_DEACTIVE, builder)
    }

    // The consumer is not forwarded; commands are always executed without a result callback
    internal fun dispatch(id: CeCommand, data: Any? = null, isAsynInvoke: Boolean = true,
        consumer: ResultCallback<*>? = null) {
        if (data == null) {
            val builder = JavascriptCommand.Builder(id)
            editor?.execCommand2(builder, isAsynInvoke, null)
        } else {
            val builder = JavascriptCommand.Builder(id)
            builder.setData(data)
            editor?.execCommand2(builder, isAsynInvoke, null)
        }
    }

    /**
     * All fields may be null; type.value is written under "type" before the remaining fields.
     */
    private fun sendBookmark(type: NoteChangeType, url: String?, icon: String?, title: String?,
        description: String?, thumbnail: String?, hash: String?) {
        val builder = JsonBuilder.create()
        builder.put("type", type.value)
        builder.put("url", url)
        builder.put("icon", icon)
        builder.put("title", title)
        builder.put("description", description)
        builder.put("thumbnail", thumbnail)
        builder.put("hash", hash)
        this.dispatch(CeCommand.BOOKMARK, builder)
    }

    // The data argument is not sent with the command
    private fun sendCommand(id: CeCommand, data: String) {
        val jvs = JavascriptCommand.Builder(id)

        editor?.execCommand2(jvs, true, null)
    }

    /**
     * Uses setRawData instead of setData; resolveFormDialog, activateApp, dispatchMessage and
     * convertBlock send their text through here.
     */
    private fun sendWithText(id: CeCommand, data: String?) {
        val builder = JavascriptCommand.Builder(id)
        builder.setRawData(data)
        editor?.execCommand2(builder, true, null)
    }

    /**
     * Records a PromoPrefs timestamp under colCategory, skipped only when it is empty, and then
     * goes through sendCommand. Every caller here passes a non-empty category, so a timestamp is
     * always recorded.
     */
    private fun sendListCommand(id: CeCommand, data: String, colCategory: String) {
        if (colCategory.isNotEmpty()) {
            PromoPrefs.recordTimestamp(context, colCategory)
        }
        sendCommand(id, data)
    }
}
