package com.evernote.ui.helper

/**
 * Reminder display filtering options
 */
data class ReminderDisplayOptions(val sort: NoteCursorList.SortCriteria  = NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK,
                                  val showUpcoming: Boolean             = false,
                                  val showCompleted: Boolean            = false)
