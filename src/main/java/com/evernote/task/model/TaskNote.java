/*
 * Links a task to a note, holding the task id, note guid, note share id and a note title, mapped
 * to JSON through the SerializedName keys. Instances come from newBuilder and TaskNoteBuilder or
 * from fromCursor, which reads the current row of a cursor. When asked, fromCursor prefers a title
 * from a task_note_title column over the note_title column.
 */
package com.evernote.task.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class TaskNote {
    @SerializedName("taskId")
    public String taskId;
    @SerializedName("noteGuid")
    public String noteGuid;
    @SerializedName("noteShareId")
    public String noteShareId;
    @SerializedName("noteTitle")
    public String noteTitle;

    /**
     * Package-private, so outside code builds through newBuilder(); fields are copied as given,
     * nulls included.
     */
    TaskNote(TaskNoteBuilder builder) {
        this.taskId = builder.taskId;
        this.noteGuid = builder.noteGuid;
        this.noteShareId = builder.noteShareId;
        this.noteTitle = builder.noteTitle;
    }

    public static final class TaskNoteBuilder {
        private String taskId;
        private String noteGuid;
        private String noteShareId;
        private String noteTitle;

        TaskNoteBuilder() {
        }

        public TaskNote build() {
            return new TaskNote(this);
        }

        public TaskNoteBuilder setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
            return this;
        }

        public TaskNoteBuilder setNoteShareId(String noteShareId) {
            this.noteShareId = noteShareId;
            return this;
        }

        public TaskNoteBuilder setNoteTitle(String noteTitle) {
            this.noteTitle = noteTitle;
            return this;
        }

        public TaskNoteBuilder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }
    }

    public static TaskNoteBuilder newBuilder() {
        return new TaskNoteBuilder();
    }

    /**
     * Returns null for a null cursor; otherwise reads the current row, and the four base columns
     * must be in the projection because getColumnIndex returns -1 for a missing one.
     */
    public static TaskNote fromCursor(Cursor cursor, boolean withTaskNoteTitle) {
        if (cursor == null) {
            return null;
        }
        TaskNoteBuilder builder = TaskNote.newBuilder();
        builder.setTaskId(cursor.getString(cursor.getColumnIndex("task_guid")));
        builder.setNoteGuid(cursor.getString(cursor.getColumnIndex("note_guid")));
        builder.setNoteShareId(cursor.getString(cursor.getColumnIndex("note_share_id")));
        builder.setNoteTitle(cursor.getString(cursor.getColumnIndex("note_title")));
        TaskNote taskNote = builder.build();
        if (withTaskNoteTitle) {
            String noteTitleFromCursor = cursor.getString(cursor.getColumnIndex("task_note_title"));
            // Replaces the title only when task_note_title is non-empty and differs, e.g.
            // note_title "A" with task_note_title "B" gives "B", while an empty or null
            // task_note_title keeps "A".
            if (!TextUtils.isEmpty(noteTitleFromCursor) && !TextUtils.equals(taskNote.noteTitle, noteTitleFromCursor)) {
                taskNote.noteTitle = noteTitleFromCursor;
            }
        }
        return taskNote;
    }
}
