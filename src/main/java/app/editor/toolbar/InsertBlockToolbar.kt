/*
 * Wires the click listeners of an insert toolbar to an editor. Block buttons first report an
 * action name through onInsertBlock, then call onAttachmentSelected with null, then run the editor
 * command. Attachment buttons pass an AttachmentType instead and leave the editor alone. The
 * JvmName annotation gives Java callers a class named InsertBlockToolbar for this top-level
 * function.
 */
@file:JvmName("InsertBlockToolbar")

package app.editor.toolbar

import android.view.View
import android.widget.ImageView
import app.composer.EditorCommands
import com.evernote.ui.NoteAttachmentDialog.AttachmentType
import com.evernote.util.TabletDetector
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.views.BookmarkInsertDialog

fun bindInsertButtons(
    insertContainer: View,
    editor: EditorCommands?,
    onAttachmentSelected: (type: AttachmentType?) -> Unit,
    onInsertBlock: (action: String) -> Unit,
) {
    // Without an editor no listener is attached, so the buttons keep whatever listeners they had
    // before.
    if (editor == null) return

    insertContainer.findViewById<ImageView>(R.id.smart_table).setOnClickListener {
        onInsertBlock("insert_block_smarttable")
        onAttachmentSelected(null)
        val isTablet = TabletDetector.isTablet()
        // Size depends on the device: a tablet gets 2 rows by 3 columns, and a phone 3 rows by 2
        // columns.
        editor.insertSmartTable(
            rows = if (isTablet) 2 else 3,
            cols = if (isTablet) 3 else 2
        )
    }
    insertContainer.findViewById<ImageView>(R.id.codeblock).setOnClickListener {
        onInsertBlock("insert_block_code")
        onAttachmentSelected(null)
        editor.insertCodeBlock()
    }
    insertContainer.findViewById<ImageView>(R.id.callOut).setOnClickListener {
        onInsertBlock("insert_block_callout")
        onAttachmentSelected(null)
        editor.insertCallOut()
    }
    insertContainer.findViewById<ImageView>(R.id.book_mark).setOnClickListener {
        onInsertBlock("insert_block_bookmark")
        onAttachmentSelected(null)
        val ctx = insertContainer.context
        // Instead of inserting directly, this opens a dialog built with the container's context
        // and handed the editor.
        BookmarkInsertDialog(ctx, editor).show()
    }
    insertContainer.findViewById<ImageView>(R.id.table).setOnClickListener {
        onInsertBlock("insert_block_table")
        onAttachmentSelected(null)
        val isTablet = TabletDetector.isTablet()
        // Same tablet rule as the smart table: 2 x 3 on tablets, 3 x 2 elsewhere.
        editor.insertTable(
            rows = if (isTablet) 2 else 3,
            cols = if (isTablet) 3 else 2
        )
    }
    insertContainer.findViewById<ImageView>(R.id.codeinline).setOnClickListener {
        onInsertBlock("insert_block_inlinecode")
        onAttachmentSelected(null)
        editor.insertCode()
    }
    insertContainer.findViewById<ImageView>(R.id.date).setOnClickListener {
        onInsertBlock("insert_block_task")
        onAttachmentSelected(null)
        editor.insertDate()
    }
    // The material and attachment buttons skip onInsertBlock and only report their attachment
    // type.
    insertContainer.findViewById<ImageView>(R.id.material).setOnClickListener { onAttachmentSelected(AttachmentType.MATERIAL) }
    insertContainer.findViewById<ImageView>(R.id.attachment).setOnClickListener { onAttachmentSelected(AttachmentType.ATTACH_FILE) }
    // From here on each button reports an action name and then an attachment type, never calling
    // the editor itself.
    insertContainer.findViewById<ImageView>(R.id.image).setOnClickListener {
        onInsertBlock("insert_block_photo")
        onAttachmentSelected(AttachmentType.ATTACH_PHOTO)
    }
    insertContainer.findViewById<ImageView>(R.id.record).setOnClickListener {
        onInsertBlock("insert_block_recording")
        onAttachmentSelected(AttachmentType.RECORD_AUDIO)
    }
    insertContainer.findViewById<ImageView>(R.id.audio).setOnClickListener {
        onInsertBlock("insert_block_uploadaudio")
        onAttachmentSelected(AttachmentType.ATTACH_AUDIO_FILE)
    }
    insertContainer.findViewById<ImageView>(R.id.ocr).setOnClickListener {
        onInsertBlock("insert_block_OCR")
        onAttachmentSelected(AttachmentType.OCR)
    }
    insertContainer.findViewById<ImageView>(R.id.write).setOnClickListener {
        onInsertBlock("insert_block_handwritten")
        onAttachmentSelected(AttachmentType.CREATE_HANDWRITING)
    }
}
