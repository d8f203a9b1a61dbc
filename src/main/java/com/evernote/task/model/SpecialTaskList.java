/*
 * Defines four fixed task lists as enum constants, each pairing a guid string with a string
 * resource for its title, a count key and a drawable icon. They expose this through the TaskItem
 * accessors, the same ones TaskList implements. The count field is mutable and, since each enum
 * constant exists once per process, every holder of a constant sees the same value. The static
 * helpers collect the guids in declaration order, optionally without the one whose guid is
 * "default".
 */
package com.evernote.task.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Special Task Lists
 */
public enum SpecialTaskList implements TaskItem{
    /**
     * Each constant passes its guid, title string resource, count key and icon drawable, in that
     * order; INBOX's guid "default" is also hard-coded in getFixedListGuidExcludeInbox.
     */
    TODAY("today_task", R.string.task_today, "today_task_count", R.drawable.ic_today_tasks),
    NEXT_SEVEN_DAY("next_seven_day_task", R.string.task_next_seven_today, "next_seven_day_task_count", R.drawable.ic_seven_day_tasks),
    INBOX("default", R.string.task_inbox, "inbox_task_count", R.drawable.ic_inbox_tasklist),
    COMPLETED("completed_task", R.string.task_completed, "completed_task_count", R.drawable.ic_complete_tasks);
    public String guid;
    public @StringRes int title;
    public String countKey;
    public @DrawableRes int icon;
    /**
     * Not set by the constructor, so it starts at 0; a write here is seen by every holder of the
     * constant.
     */
    public int count;

    SpecialTaskList(String guid, @StringRes int title, String countKey, @DrawableRes int icon){
        this.guid = guid;
        this.title = title;
        this.countKey = countKey;
        this.icon = icon;
    }

    /**
     * Returns a new list each call, in declaration order: today_task, next_seven_day_task,
     * default, completed_task.
     */
    public static List<String> getFixedListGuid() {
        List<String> fixedListGuid = new ArrayList<>();
        for (int i = 0; i < values().length; i++) {
            fixedListGuid.add(values()[i].guid);
        }
        return fixedListGuid;
    }

    public static List<String> getFixedListGuidExcludeInbox() {
        List<String> fixedListGuid = getFixedListGuid();
        // Removes by value, dropping INBOX's guid and leaving the other three in order; if INBOX's
        // guid changed, this call would remove nothing.
        fixedListGuid.remove("default");
        return fixedListGuid;
    }

    @Override
    public Integer getItemCount() {
        return this.count;
    }

    @Override
    public String getItemGuid() {
        return this.guid;
    }

    @Override
    public String getItemTitle() {
        // Looks the text up through the application's resources on every call rather than storing
        // it.
        return Evernote.getInstance().getResources().getString(title);
    }

    @Override
    public int getItemIcon() {
        return icon;
    }
}
