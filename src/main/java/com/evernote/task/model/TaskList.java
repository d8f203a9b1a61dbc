/*
 * Models a user-made task list, mapped to JSON through the SerializedName keys and to and from
 * database rows through fromCursor and toContentValues. It implements TaskItem, so it answers the
 * same accessors as the SpecialTaskList constants. Instances come from Gson or from newTaskList
 * and TaskListBuilder, whose build runs the package-private constructor. The mapping mirrors Task:
 * transient fields stay out of JSON, a missing guid is replaced by a fresh UUID in the written
 * values, and fields holding unset-looking values are left out of the column map.
 */
package com.evernote.task.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evernote.Evernote;
import com.evernote.util.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.obnevio.oldEverTask.R;

import java.io.Serializable;

public class TaskList implements TaskItem, Serializable {
    /**
     * Transient type marker, 1 for lists where Task uses 0; toContentValues writes a literal 1 to
     * data_type without reading it.
     */
    public transient int dataType = 1;
    @SerializedName("taskListGuid")
    public String guid;
    @SerializedName("title")
    public String title;
    @SerializedName("updatedTime")
    public long updatedTime;
    @SerializedName("clientUpdatedTime")
    public long clientUpdatedTime;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("sortType")
    public int sortType;
    @SerializedName("sortIndex")
    public int sortIndex;
    /**
     * Read from the JSON key specialListType and stored in the special_list_type column.
     */
    @SerializedName("specialListType")
    public int listType;
    /**
     * Only Gson fills this: the builder, fromCursor and toContentValues never touch parentId.
     */
    @SerializedName("parentId")
    public String parentId;
    @SerializedName("importantLevel")
    public int importantLevel;
    @SerializedName("syncState")
    public int syncState;
    @SerializedName("operation")
    public int operation;
    /**
     * Transient fields are skipped by Gson and Java serialization; syncTime, dirty and active
     * still move through the database mapping, while taskCount is read only by getItemCount.
     */
    public transient long syncTime;
    public transient int dirty;
    public transient int taskCount;
    public transient int active;

    @Override
    public String getItemGuid() {
        return this.guid;
    }

    @Override
    public String getItemTitle() {
        return this.title;
    }

    /**
     * Autoboxes the int task count, so the result is never null.
     */
    @Override
    public Integer getItemCount() {
        return this.taskCount;
    }

    /**
     * Every user list returns the same icon, unlike SpecialTaskList where each constant has its
     * own.
     */
    @Override
    public int getItemIcon() {
        return R.drawable.ic_task_home_item;
    }

    public long getUpdateTime(){
        return this.updatedTime;
    }

    public int getOperation(){
        return this.operation;
    }

    public void setOperation(int operation){
        this.operation = operation;
    }

    public static TaskListBuilder newTaskList() {
        return new TaskListBuilder();
    }

    /**
     * Copies the builder but sets importantLevel and operation to 0, since the builder has no
     * fields for them.
     */
    TaskList(TaskListBuilder builder) {
        this.guid = builder.guid;
        this.title = builder.title;
        this.updatedTime = builder.updatedTime;
        this.clientUpdatedTime = builder.clientUpdatedTime;
        this.createTime = builder.createTime;
        this.sortType = builder.sortType;
        this.sortIndex = builder.sortIndex;
        this.listType = builder.listType;
        this.importantLevel = 0;
        this.syncState = builder.syncState;
        this.operation = 0;
        this.syncTime = builder.syncTime;
        this.dirty = builder.dirty;
        this.active = builder.active;
    }

    /**
     * Chaining builder reached through TaskList.newTaskList(), since its constructor is
     * package-private.
     */
    public static final class TaskListBuilder {
        private String guid;
        private String title;
        private long updatedTime;
        private long clientUpdatedTime;
        private long createTime;
        private int sortType;
        private int sortIndex;
        private int listType;
        private int syncState;
        private long syncTime;
        private int dirty;
        private int active;

        TaskListBuilder() {
        }

        public TaskListBuilder setActive(int active) {
            this.active = active;
            return this;
        }

        public TaskList build() {
            return new TaskList(this);
        }

        public TaskListBuilder setClientUpdatedTime(long clientUpdatedTime) {
            this.clientUpdatedTime = clientUpdatedTime;
            return this;
        }

        public TaskListBuilder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public TaskListBuilder setDirty(int dirty) {
            this.dirty = dirty;
            return this;
        }

        public TaskListBuilder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public TaskListBuilder setListType(int listType) {
            this.listType = listType;
            return this;
        }

        public TaskListBuilder setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
            return this;
        }

        public TaskListBuilder setSortType(int sortType) {
            this.sortType = sortType;
            return this;
        }

        public TaskListBuilder setSyncState(int syncState) {
            this.syncState = syncState;
            return this;
        }

        public TaskListBuilder setSyncTime(long syncTime) {
            this.syncTime = syncTime;
            return this;
        }

        public TaskListBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TaskListBuilder setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
            return this;
        }
    }

    /**
     * Reads the current row only; getColumnIndex returns -1 for an unselected column, so the query
     * needs every column named here. clientUpdatedTime is also read from updated_time, so both
     * fields come back equal.
     */
    public static TaskList fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        TaskListBuilder builder = TaskList.newTaskList();
        builder.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
        builder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        builder.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        builder.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        builder.setClientUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        builder.setSyncTime(cursor.getLong(cursor.getColumnIndex("sync_time")));
        builder.setSyncState(cursor.getInt(cursor.getColumnIndex("sync_state")));
        builder.setSortType(cursor.getInt(cursor.getColumnIndex("sort_type")));
        builder.setSortIndex(cursor.getInt(cursor.getColumnIndex("sort_index")));
        builder.setListType(cursor.getInt(cursor.getColumnIndex("special_list_type")));
        builder.setDirty(cursor.getInt(cursor.getColumnIndex("dirty")));
        builder.setActive(cursor.getInt(cursor.getColumnIndex("active")));
        return builder.build();
    }

    /**
     * Follows the same per-field checks as Task.toContentValues, except that the two sort fields
     * must be above 0.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        if (!StringUtils.isEmpty(guid)) {
            contentValues.put("guid", guid);
        } else {
            // The generated UUID is not stored in guid, so repeated calls on a list without a guid
            // give different values.
            contentValues.put("guid", Evernote.generateUuid());
        }
        if (!StringUtils.isEmpty(title)) {
            contentValues.put("title", title);
        }
        if (createTime > 0) {
            contentValues.put("create_time", createTime);
        }
        if (updatedTime > 0) {
            contentValues.put("updated_time", updatedTime);
        }
        if (syncTime > 0) {
            contentValues.put("sync_time", syncTime);
        }
        if (syncState >= 0) {
            contentValues.put("sync_state", syncState);
        }
        if (active >= 0) {
            contentValues.put("active", active);
        }
        // Negative values are skipped; 0 is written, including the default from a builder that
        // never called setListType.
        if (listType >= 0) {
            contentValues.put("special_list_type", listType);
        }
        if (dirty >= 0) {
            contentValues.put("dirty", dirty);
        }
        // Sort fields need a value above 0, so 0 is never written through this map, e.g. sortIndex
        // 0 leaves the column out and an update keeps the stored index.
        if (sortType > 0) {
            contentValues.put("sort_type", sortType);
        }
        if (sortIndex > 0) {
            contentValues.put("sort_index", sortIndex);
        }
        // Always 1 here, matching the dataType default; the field itself is not read.
        contentValues.put("data_type", 1);
        return contentValues;
    }
}
