/*
 * Input dialog for naming a task linked to targetId, using task-specific strings and no secondary
 * title. Empty input shows a toast and keeps the dialog open. Other input first reports a fixed
 * event name through confirmCallback, then passes targetId and the text to setDateTaskInfo, and
 * then closes.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.widget.Toast
import app.composer.EditorCommands
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R

class CreateTaskInputDialog(
    private val targetId: String?,
    override val defaultText: String?,
    context: Context?,
    listener: EditorCommands?,
    private val confirmCallback: ((String?)->Unit)?
) : BaseInputDialog(context, listener) {

    override val titleRes: Int = R.string.create_task_title

    override val cancelTextRes: Int = R.string.create_task_cancel

    override val confirmTextRes: Int = R.string.create_task_confirm

    override val hintRes: Int = R.string.create_task_hint

    override val secondaryTitleRes: Int = -1

    override fun shouldShowSecondaryTitle(): Boolean = false

    override fun onConfirm(content: String) {
        // Only the empty string is rejected, so input made only of spaces is accepted.
        if (content.isEmpty()) {
            ToastUtils.showText("请输入...", Toast.LENGTH_LONG)
            return
        }
        confirmCallback?.invoke("date_click_entername")
        listener?.setDateTaskInfo(targetId, content)
        dismiss()
    }
}
