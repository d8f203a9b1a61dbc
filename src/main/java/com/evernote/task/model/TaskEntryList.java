/*
 * Holds a list of TaskEntry pairs plus a hasMore flag.
 */
package com.evernote.task.model;

import java.util.List;

public class TaskEntryList{
    public List<TaskEntry> entries;
    public boolean hasMore;
}
