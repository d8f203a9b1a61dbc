package com.evernote.task.model

import com.evernote.Evernote
import com.obnevio.oldEverTask.R

/**
 * The task home's template item: a title and icon with no count; its guid is the template page's path, which
 * the home item click opens.
 */
class DefaultTaskItem : TaskItem {
    override fun getItemTitle(): String {
        val sRes = Evernote.getEvernoteApplicationContext().resources
        return sRes.getString(R.string.task_list_templates)
    }

    override fun getItemCount(): Int? {
        return null
    }

    override fun getItemGuid(): String? {
        return "/pages/templ/template"
    }

    override fun getItemIcon(): Int {
        return R.drawable.ic_task_list
    }

}
