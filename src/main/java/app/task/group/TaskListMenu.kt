package app.task.group

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import com.evernote.client.tracker.Tracker2
import com.evernote.task.model.TaskList
import com.obnevio.oldEverTask.R
import java.io.ByteArrayOutputStream

object TaskListMenu {

    /**
     * Recompresses the drawable until it is under 131072 bytes (128 KiB), lowering quality by 10
     * each try. PNG ignores quality, so it is used at 100 only; a lower quality is encoded as JPEG.
     */
    fun compressToPng(context: Context, id: Int, quailty: Int): ByteArray? {
        val bitmap = BitmapFactory.decodeResource(context.resources, id)
        val byteArrayOutputStream = ByteArrayOutputStream()
        val format = if (quailty < 100) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        bitmap.compress(format, quailty, byteArrayOutputStream)
        val bytes = byteArrayOutputStream.toByteArray()
        // Example: starting at 80, tries run 80, 70, 60, 50, 40; a result still too large at
        // quality below 50 returns null instead of recursing further.
        return if (bytes.size >= 131072) {
            if (quailty < 50) {
                null
            } else {
                compressToPng(context, id, quailty - 10)
            }
        } else bytes
    }

    fun showTaskListPopup(taskList: TaskList, anchorView: View?, actions: TaskListActions?) {
        // Shows nothing when no anchor view is given, since a popup menu cannot be shown without one.
        if (anchorView == null) return
        val context = anchorView.context
        val popupMenu = PopupMenu(context, anchorView)
        popupMenu.inflate(R.menu.task_list_menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val itemId = item.itemId
                // Returns true only for delete and rename; any other item dismisses the menu and
                // reports the click as unhandled.
                when (itemId) {
                    R.id.delete_task_list -> {
                        // Tracking happens even when actions is null.
                        Tracker2.trackEvent("homepage", "delete_list", "swipe_left", null)
                        actions?.deleteTaskList(taskList.guid, taskList.title)
                        popupMenu.dismiss()
                    }
                    R.id.rename_task_list -> {
                        actions?.renameTaskList(taskList.guid, taskList.title)
                        popupMenu.dismiss()
                    }
                    else -> {
                        popupMenu.dismiss()
                        return false
                    }
                }
                return true
            }
        })
        popupMenu.show()
    }
}
