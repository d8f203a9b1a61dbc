package com.evernote.task.model

import com.evernote.Evernote

/**
 * Fallback item: it has a title only, with a null count and guid and an icon of 0.
 */
class DefaultTaskItem : TaskItem {
    override fun getItemTitle(): String {
        val sRes = Evernote.getEvernoteApplicationContext().resources
        // This reads resource id 0 from the application context.
        return sRes.getString(0)
    }

    override fun getItemCount(): Int? {
        return null
    }

    override fun getItemGuid(): String? {
        return null
    }

    override fun getItemIcon(): Int {
        return 0
    }

}
