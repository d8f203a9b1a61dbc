/*
 * A list of task notes seeded from the cursor's current row.
 */
package com.evernote.task.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.evernote.task.model.TaskNote;

import java.util.ArrayList;

class CursorTaskList extends ArrayList<TaskNote> {

    final TaskRepository repository;
    final Cursor cursor;

    CursorTaskList(TaskRepository repository, Cursor cursor) {
        super();
        this.repository = repository;
        this.cursor = cursor;

        // Reads only the row the cursor is on. A null result, or a note without a note guid,
        // leaves the list empty.
        TaskNote taskNote = TaskNote.fromCursor(this.cursor, false);
        if (null != taskNote && !TextUtils.isEmpty(taskNote.noteGuid)) {
            add(taskNote);
        }
    }
}
