/*
 * Note reminders are read through the account's content reader, with notesUri choosing the
 * personal or the linked notes table. Task reminders come from the task table instead. Range
 * queries go through collect, which groups each row's ReminderEntry into a caller-owned map keyed
 * by due time. A note range and a task range can therefore be merged into one map by calling both
 * methods on it. The refresh methods all end by enqueueing the same ReminderService job, and
 * refreshReminder also broadcasts first.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.utils.ContextExtensionsKt;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.EvernoteSession;
import com.evernote.client.ReminderService;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.ProviderUris;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

/**
 * Reads the reminders of notes (task_date = order, task_due_date = time, task_complete_date =
 * done) and of tasks (reminder_time), and wakes the ReminderService that schedules their
 * notifications.
 */
public class ReminderUtil {
    public static final Logger2 LOG = Logger2.forClass(ReminderUtil.class);

    /**
     * Seeded from the low 24 bits of the clock, so the first id differs between process starts
     * while staying far below Integer.MAX_VALUE. For example, a clock whose low bits are 0x123456
     * makes the first nextId return 0x123457. incrementAndGet keeps ids distinct across threads.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFFFF));

    /** One reminder due at a time: a note's (title holds its linked notebook guid) or a task's (active). */
    public static class ReminderEntry {
        /**
         * getAccountId reads this field back, so whatever a converter stores here is what callers
         * see as the account id.
         */
        public int state;
        public String noteGuid;
        public String title;
        /**
         * collect uses this as the map key, so entries due in the same millisecond share one list.
         */
        public long time;
        public boolean active;

        public int getAccountId() {
            return state;
        }

        public String getGuid() {
            return noteGuid;
        }

        @Nullable
        public String getLinkedNotebookGuid() {
            return title;
        }

        public long getTime() {
            return time;
        }
    }

    private ReminderUtil() {
    }

    /** A request code for a PendingIntent, fresh on each call. */
    public static int nextId() {
        return NEXT_ID.incrementAndGet();
    }

    /** Has the ReminderService scan the reminders again and schedule the next notification. */
    public static void touchReminderService() {
        EvernoteJobIntentService.enqueue(ReminderService.class, new Intent(Evernote.getAppContext(), ReminderService.class));
    }

    /**
     * Same as touchReminderService; refreshReminders below is another alias.
     */
    public static void refresh() {
        touchReminderService();
    }

    public static void refreshReminders() {
        touchReminderService();
    }

    public static void refreshReminder(Context context, String noteGuid) {
        LOG.debug("refreshReminder: " + noteGuid, null);
        // The broadcast carries no extras, so receivers are not told which note changed; noteGuid
        // only reaches the log. The broadcast goes out before the service scan is queued.
        ContextExtensionsKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.REMINDER_UPDATED"));
        touchReminderService();
    }

    public static void sendReminderViewOrderChanged(Context context) {
        ContextExtensionsKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.REMINDER_VIEW_ORDER_CHANGED"));
    }

    public static void prepareSession(Account account, EvernoteSession session) {
        // Only logs. A null account is written as "none", and a missing session adds " without
        // session".
        LOG.debug("prepareSession: account " + (account == null ? "none" : account.getUserId())
                + (session == null ? " without session" : ""), null);
    }

    public static String formatDate(Context context, Date date) {
        // The device's date and time settings decide the layout; the month is abbreviated.
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /** The time alone for today, else the date, with the year when it is not this year's. */
    public static String formatDateLabel(Date date, DateFormat timeFormat, DateFormat dateFormat, DateFormat dateWithYearFormat) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // The year is checked before the day, so a date on the same day of a different year gets
        // dateWithYearFormat. For example, if now is day 60, day 60 of last year shows with its
        // year, day 60 of this year shows the time alone, and day 65 of this year uses dateFormat.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return dateWithYearFormat.format(date);
        }
        if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return timeFormat.format(date);
        }
        return dateFormat.format(date);
    }

    private static Uri notesUri(boolean linked) {
        return linked ? ProviderUris.LinkedNoteUris.CONTENT_URI : ProviderUris.NoteUris.notesUri;
    }

    @Nullable
    public static Reminder getReminder(Account account, String noteGuid, boolean linked) {
        // try-with-resources closes the cursor even if the converter throws. A null cursor or no
        // matching row falls through to null, and only the first matching row is converted.
        try (Cursor cursor = account.getContentReader().query(notesUri(linked),
                new String[]{"task_date", "task_due_date", "task_complete_date"}, "guid=?", new String[]{noteGuid}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Reminder.CURSOR_CONVERTER.convert(cursor);
            }
        }
        return null;
    }

    /** Fills states: [0] an undone reminder, [1] a done reminder, [2] a reminder time. */
    public static void getReminderStatus(Account account, boolean[] states, String noteGuid, boolean linked) {
        Reminder reminder = getReminder(account, noteGuid, linked);
        // For example, orderDate set with no doneDate gives [true, false, false], and reminderDate
        // plus doneDate gives [false, true, true]. A missing note gives all false. states needs at
        // least three slots; any beyond them are left as they are.
        boolean set = reminder != null && (reminder.orderDate != null || reminder.reminderDate != null);
        boolean done = reminder != null && reminder.doneDate != null;
        states[0] = set && !done;
        states[1] = done;
        states[2] = reminder != null && reminder.reminderDate != null;
    }

    public static void fillReminderStates(Account account, boolean[] states, String noteGuid, boolean linked) {
        getReminderStatus(account, states, noteGuid, linked);
    }

    public static boolean hasActiveReminder(Account account, String noteGuid, boolean linked) {
        // Each of these helpers runs its own query, so a caller that needs both flags should call
        // getReminderStatus once.
        boolean[] states = new boolean[3];
        getReminderStatus(account, states, noteGuid, linked);
        return states[0];
    }

    public static boolean hasDoneReminder(Account account, String noteGuid, boolean linked) {
        boolean[] states = new boolean[3];
        getReminderStatus(account, states, noteGuid, linked);
        return states[1];
    }

    /** True when the note has a reminder and its stored title differs from title. */
    public static boolean isReminderTitleChanged(Account account, String noteGuid, boolean linked, String title) {
        try (Cursor cursor = account.getContentReader().query(notesUri(linked),
                new String[]{"title", "task_date", "task_due_date"}, "guid=?", new String[]{noteGuid}, null)) {
            // A note counts as having a reminder when task_date or task_due_date is above 0.
            // Without one, the method returns false whatever the title is.
            if (cursor != null && cursor.moveToFirst() && (cursor.getLong(1) > 0 || cursor.getLong(2) > 0)) {
                return !ObjectsUtil.safeEquals(cursor.getString(0), title);
            }
        }
        return false;
    }

    public static int getNumberOfReminders(Account account, boolean personal, boolean includeDone) {
        // With includeDone false the selection becomes "is_active=1 AND task_date>0 AND
        // task_complete_date IS NULL". The count is the row count, or 0 for a null cursor.
        String selection = "is_active=1 AND task_date>0" + (includeDone ? "" : " AND task_complete_date IS NULL");
        try (Cursor cursor = account.getContentReader().query(notesUri(!personal), new String[]{"guid"}, selection, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** Adds the undone reminders of personal or linked notes due in [start, end) to map, by due time. */
    public static void getReminders(Account account, boolean personal, Map<Long, ArrayList<ReminderEntry>> map, Date start, Date end) {
        // Linked notes add linked_notebook_guid as a fourth column for NoteReminderConverter. The
        // bounds go in as millisecond strings: start 1000 and end 2000 keep due times 1000 to
        // 1999.
        String[] projection = personal
                ? new String[]{"guid", "title", "task_due_date"}
                : new String[]{"guid", "title", "task_due_date", "linked_notebook_guid"};
        collect(account, notesUri(!personal), projection,
                "is_active=1 AND task_complete_date IS NULL AND task_due_date>=? AND task_due_date<?",
                new String[]{String.valueOf(start.getTime()), String.valueOf(end.getTime())},
                new NoteReminderConverter(account), map);
    }

    /** Adds the reminders of unfinished tasks due in [start, end) to map, by reminder time. */
    public static void getTaskRemindersInRange(Account account, Map<Long, ArrayList<ReminderEntry>> map, Date start, Date end) {
        // Uses the same collect and map as the note reminders, so tasks and notes due at the same
        // time end up in one list.
        collect(account, ProviderUris.TaskUris.taskUri, new String[]{"guid", "title", "reminder_time"},
                "data_type=0 AND active=0 AND task_state=1 AND reminder_time>=? AND reminder_time<?",
                new String[]{String.valueOf(start.getTime()), String.valueOf(end.getTime())},
                new TaskReminderConverter(account), map);
    }

    /** The reminder of a note, linked when linkedNotebookGuid is given; activeOnly skips done ones. */
    @Nullable
    public static ReminderEntry getTaskReminder(Account account, String noteGuid, @Nullable String linkedNotebookGuid, boolean activeOnly) {
        // Only noteGuid filters the rows; linkedNotebookGuid just selects the linked table and the
        // extra column.
        boolean linked = linkedNotebookGuid != null;
        String[] projection = linked
                ? new String[]{"guid", "title", "task_due_date", "linked_notebook_guid"}
                : new String[]{"guid", "title", "task_due_date"};
        String selection = "guid=?" + (activeOnly ? " AND task_complete_date IS NULL" : "");
        try (Cursor cursor = account.getContentReader().query(notesUri(linked), projection, selection, new String[]{noteGuid}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return (ReminderEntry) new NoteReminderConverter(account).convert(cursor);
            }
        }
        return null;
    }

    /** The reminder of the task with this guid. */
    @Nullable
    public static ReminderEntry getReminderByGuid(Account account, String taskGuid) {
        // No state or time filter applies here, so a finished task's reminder is returned too.
        try (Cursor cursor = account.getContentReader().query(ProviderUris.TaskUris.taskUri,
                new String[]{"guid", "title", "reminder_time"}, "guid=?", new String[]{taskGuid}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return (ReminderEntry) new TaskReminderConverter(account).convert(cursor);
            }
        }
        return null;
    }

    private static void collect(Account account, Uri uri, String[] projection, String selection, String[] args,
                                query.Converter converter, Map<Long, ArrayList<ReminderEntry>> map) {
        try (Cursor cursor = account.getContentReader().query(uri, projection, selection, args, null)) {
            // A null cursor skips the loop, and a null entry from the converter is dropped.
            // Entries are appended, so reusing a map adds to its lists. The order of keys is set
            // by the caller's Map type, such as a TreeMap that sorts by time.
            while (cursor != null && cursor.moveToNext()) {
                ReminderEntry entry = (ReminderEntry) converter.convert(cursor);
                if (entry != null) {
                    ArrayList<ReminderEntry> entries = map.get(entry.time);
                    if (entries == null) {
                        entries = new ArrayList<>();
                        map.put(entry.time, entries);
                    }
                    entries.add(entry);
                }
            }
        }
    }
}
