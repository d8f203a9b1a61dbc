/*
 * Contract for task home entries. A null count means none is shown.
 */
package com.evernote.task.model

interface TaskItem {

    fun getItemTitle(): String
    fun getItemCount(): Int?
    fun getItemGuid(): String?

    /**
     * 代办的头像
     */
    fun getItemIcon(): Int
}
