/*
 * Models a single task that maps three ways: to JSON through the Gson SerializedName keys, to and
 * from a database row through fromCursor and toContentValues, and through Java serialization.
 * Fields marked transient are left out of both JSON and Java serialization; some of them, such as
 * syncTime, dirty and active, still move through the database mapping. Instances come either from
 * Gson or from newTask and TaskBuilder, whose build copies the builder into the package-private
 * constructor. toContentValues checks each field against an unset or sentinel value, so the map it
 * returns carries only the columns the object actually holds.
 */
package com.evernote.task.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Task implements Serializable{
    /**
     * Transient, so neither Gson nor Java serialization carries it; tasks start at 0 while
     * TaskList uses 1, and toContentValues writes a literal 0 to data_type without reading this
     * field.
     */
    public transient int dataType = 0;
    @SerializedName("taskGuid")
    public String guid;
    @SerializedName("taskListId")
    public String taskListId;
    @SerializedName("taskListTitle")
    public String taskListTitle;
    @SerializedName("parentId")
    public String parentId;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    /**
     * Both time fields use -2 as the leave-out marker in toContentValues, and reminderTime also
     * uses -1 as no reminder in isReminderTimeSet.
     */
    @SerializedName("dueTime")
    public long dueTime;
    @SerializedName("reminderTime")
    public long reminderTime;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("updatedTime")
    public long updatedTime;
    @SerializedName("clientUpdatedTime")
    public long clientUpdatedTime;
    @SerializedName("finishedTime")
    public long finishedTime;
    @SerializedName("operation")
    public int operation;
    /**
     * Serialized under the JSON key state; isTaskFinished treats 0 as finished.
     */
    @SerializedName("state")
    public int taskState;
    @SerializedName("sortIndex")
    public int sortIndex;
    @SerializedName("importantLevel")
    public int importantLevel;
    @SerializedName("syncState")
    public int syncState;
    /**
     * May be null; isLinkingNoteSet falls back to taskNoteCount when this list is null or empty.
     */
    @SerializedName("taskRelatedNote")
    public List<TaskNote> taskNotes;
    /**
     * Not serialized; fromCursor fills it either from a task_note_count column or from taskNotes.
     */
    public transient int taskNoteCount;
    public transient boolean isSelected;
    public transient boolean ignoreTaskNote;
    public transient long syncTime;
    public transient int dirty;
    public transient int active;
    @SerializedName("ruleId")
    public String ruleId;
    /**
     * Stored in the database as an int, 1 for true and 0 for false, through the builder and
     * toContentValues.
     */
    @SerializedName("isIncludetimeInDuetime")
    public boolean isIncludetimeInDuetime;
    @SerializedName("reminderType")
    public int reminderType;

    public long getUpdateTime(){
        return this.updatedTime;
    }

    public int getOperation(){
        return this.operation;
    }

    public void setOperation(int operation){
        this.operation = operation;
    }

    public static TaskBuilder newTask() {
        return new TaskBuilder();
    }

    /**
     * Copies the builder field by field but sets operation, sortIndex and importantLevel to 0
     * because TaskBuilder has no fields for them; isSelected and ignoreTaskNote keep their false
     * defaults.
     */
    Task(TaskBuilder builder) {
        this.guid = builder.guid;
        this.taskListId = builder.taskListId;
        this.taskListTitle = builder.taskListTitle;
        this.parentId = builder.parentId;
        this.title = builder.title;
        this.description = builder.description;
        this.dueTime = builder.dueTime;
        this.reminderTime = builder.reminderTime;
        this.createTime = builder.createTime;
        this.updatedTime = builder.updatedTime;
        this.clientUpdatedTime = builder.clientUpdatedTime;
        this.finishedTime = builder.finishedTime;
        this.operation = 0;
        this.taskState = builder.taskState;
        this.sortIndex = 0;
        this.importantLevel = 0;
        this.syncState = builder.syncState;
        this.taskNotes = builder.taskNotes;
        this.taskNoteCount = builder.taskNoteCount;
        this.syncTime = builder.syncTime;
        this.dirty = builder.dirty;
        this.active = builder.active;
        this.ruleId = builder.ruleId;
        this.isIncludetimeInDuetime = builder.includeTimeInDueTime;
        this.reminderType = builder.reminderType;
    }

    /**
     * Collects values before build; every setter returns the same builder so calls chain, and the
     * package-private constructor means outside code starts from Task.newTask().
     */
    public static final class TaskBuilder {
        private String guid;
        private String taskListId;
        private String taskListTitle;
        private String parentId;
        private String title;
        private String description;
        private long dueTime;
        private long reminderTime;
        private long createTime;
        private long updatedTime;
        private long clientUpdatedTime;
        private long finishedTime;
        private int taskState;
        private int syncState;
        private List<TaskNote> taskNotes;
        private int taskNoteCount;
        private long syncTime;
        private int dirty;
        private int active;
        private String ruleId;
        private boolean includeTimeInDueTime;
        private int reminderType;

        TaskBuilder() {
        }

        public TaskBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public TaskBuilder setDirty(int dirty) {
            this.dirty = dirty;
            return this;
        }

        public TaskBuilder setDueTime(long dueTime) {
            this.dueTime = dueTime;
            return this;
        }

        public TaskBuilder setFinishedTime(long finishedTime) {
            this.finishedTime = finishedTime;
            return this;
        }

        public TaskBuilder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        /**
         * Takes the database int form: only exactly 1 becomes true, so 0, 2 or -1 all become
         * false.
         */
        public TaskBuilder setIncludeTimeInDueTime(int includeTimeInDueTime) {
            this.includeTimeInDueTime = includeTimeInDueTime == 1;
            return this;
        }

        public TaskBuilder setParentId(String parentId) {
            this.parentId = parentId;
            return this;
        }

        public TaskBuilder setReminderTime(long reminderTime) {
            this.reminderTime = reminderTime;
            return this;
        }

        public TaskBuilder setSyncState(int syncState) {
            this.syncState = syncState;
            return this;
        }

        public TaskBuilder setSyncTime(long syncTime) {
            this.syncTime = syncTime;
            return this;
        }

        public TaskBuilder setTaskListId(String taskListId) {
            this.taskListId = taskListId;
            return this;
        }

        public TaskBuilder setTaskListTitle(String taskListTitle) {
            this.taskListTitle = taskListTitle;
            return this;
        }

        public TaskBuilder setTaskNoteCount(int taskNoteCount) {
            this.taskNoteCount = taskNoteCount;
            return this;
        }

        public TaskBuilder setTaskNotes(List<TaskNote> taskNotes) {
            this.taskNotes = taskNotes;
            return this;
        }

        public TaskBuilder setReminderType(int reminderType) {
            this.reminderType = reminderType;
            return this;
        }

        public TaskBuilder setRuleId(String ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        public TaskBuilder setTaskState(int taskState) {
            this.taskState = taskState;
            return this;
        }

        public TaskBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TaskBuilder setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
            return this;
        }

        public TaskBuilder setActive(int active) {
            this.active = active;
            return this;
        }

        public Task build() {
            return new Task(this);
        }

        public TaskBuilder setClientUpdatedTime(long clientUpdatedTime) {
            this.clientUpdatedTime = clientUpdatedTime;
            return this;
        }

        public TaskBuilder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }
    }

    /**
     * Same as fromCursor(cursor, false), so the note count is not read from the cursor.
     */
    public static Task fromCursor(Cursor cursor) {
        return fromCursor(cursor, false);
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position it first;
     * getColumnIndex returns -1 for a column missing from the projection, so the query must select
     * every column named here.
     */
    public static Task fromCursor(Cursor cursor, boolean hasTaskNoteCount) {
        if (cursor == null) {
            return null;
        }
        TaskBuilder builder = Task.newTask();
        builder.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
        builder.setTaskListId(cursor.getString(cursor.getColumnIndex("task_list_id")));
        builder.setTaskListTitle(cursor.getString(cursor.getColumnIndex("task_list_title")));
        builder.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
        builder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        builder.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        builder.setDueTime(cursor.getLong(cursor.getColumnIndex("due_time")));
        builder.setReminderTime(cursor.getLong(cursor.getColumnIndex("reminder_time")));
        builder.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        builder.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        // The client updated time is read from the same updated_time column, so both fields come
        // back equal.
        builder.setClientUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        builder.setFinishedTime(cursor.getLong(cursor.getColumnIndex("finished_time")));
        builder.setTaskState(cursor.getInt(cursor.getColumnIndex("task_state")));
        builder.setSyncTime(cursor.getLong(cursor.getColumnIndex("sync_time")));
        builder.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        builder.setDirty(cursor.getInt(cursor.getColumnIndex("dirty")));
        builder.setActive(cursor.getInt(cursor.getColumnIndex("active")));
        builder.setRuleId(cursor.getString(cursor.getColumnIndex("rule_id")));
        builder.setIncludeTimeInDueTime(cursor.getInt(cursor.getColumnIndex("is_include_time_in_due_time")));
        builder.setReminderType(cursor.getInt(cursor.getColumnIndex("reminder_type")));
        // Reads task_note_count only when the caller says the query includes that column.
        if (hasTaskNoteCount) {
            builder.setTaskNoteCount(cursor.getInt(cursor.getColumnIndex("task_note_count")));
        }
        else {
            // taskNotes is never set earlier in this method, so this branch stores 0.
            builder.setTaskNoteCount(builder.taskNotes == null ? 0 : builder.taskNotes.size());
        }
        return builder.build();
    }

    /**
     * Builds a column map for an insert or update, putting only values that pass a per-field
     * check, so omitted columns keep their stored values on update or take their column defaults
     * on insert.
     */
    public ContentValues toContentValues(){
        ContentValues contentValues = new ContentValues();
        if (!TextUtils.isEmpty(guid)) {
            contentValues.put("guid", guid);
        } else {
            // The generated UUID is not written back to guid, so each call on a task without a
            // guid yields a different value.
            contentValues.put("guid", Evernote.generateUuid());
        }
        if (!TextUtils.isEmpty(taskListId)) {
            contentValues.put("task_list_id", taskListId);
        }
        if (!TextUtils.isEmpty(taskListTitle)) {
            contentValues.put("task_list_title", taskListTitle);
        }
        if (!TextUtils.isEmpty(parentId)) {
            contentValues.put("parent_id", parentId);
        }
        if (!TextUtils.isEmpty(title)) {
            contentValues.put("title", title);
        }
        // Unlike title, only null is skipped, so an empty description is written and replaces the
        // stored text.
        if (description != null) {
            contentValues.put("description", description);
        }
        // a time of -2 leaves the column out
        if (dueTime != -2L) {
            contentValues.put("due_time", dueTime);
        }
        // The same -2 marker applies here; -1 is still written, and isReminderTimeSet reads -1 as
        // no reminder.
        if (reminderTime != -2L) {
            contentValues.put("reminder_time", reminderTime);
        }
        // Zero or negative times are omitted, e.g. a builder that never called setCreateTime
        // leaves 0 and the column is not written.
        if (createTime > 0) {
            contentValues.put("create_time", createTime);
        }
        if (updatedTime > 0) {
            contentValues.put("updated_time", updatedTime);
        }
        // Any nonzero value is written, negatives included, so only 0 leaves finished_time out.
        if (finishedTime != 0) {
            contentValues.put("finished_time", finishedTime);
        }
        if (syncTime > 0) {
            contentValues.put("sync_time", syncTime);
        }
        // These int fields treat negative values as unset; the Java default 0 passes the check and
        // is written, e.g. a task built without setDirty writes dirty = 0.
        if (syncState >= 0) {
            contentValues.put("sync_state", syncState);
        }
        if (taskState >= 0) {
            contentValues.put("task_state", taskState);
        }
        if (active >= 0) {
            contentValues.put("active", active);
        }
        if (dirty >= 0) {
            contentValues.put("dirty", dirty);
        }
        // Always 0 here; the dataType field is not consulted.
        contentValues.put("data_type", 0);

        if (!TextUtils.isEmpty(ruleId)) {
            contentValues.put("rule_id", ruleId);
        }
        // Written unconditionally, so false replaces a stored 1 with 0.
        contentValues.put("is_include_time_in_due_time", isIncludetimeInDuetime ? 1 : 0);
        if (reminderType >= 0){
            contentValues.put("reminder_type", reminderType);
        }

        return contentValues;
    }

    /**
     * Finished means taskState 0; any other value, negatives included, counts as not finished.
     */
    public boolean isTaskFinished() {
        return taskState == 0;
    }

    /**
     * True when notes are loaded or a count was read, e.g. taskNotes null with taskNoteCount 2
     * gives true.
     */
    public boolean isLinkingNoteSet() {
        return (taskNotes != null && taskNotes.size() > 0) || taskNoteCount > 0;
    }

    /**
     * Only -1 means no reminder; 0 and the -2 marker both count as set.
     */
    public boolean isReminderTimeSet() {
        return reminderTime != -1L;
    }

}
