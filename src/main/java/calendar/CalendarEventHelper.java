/*
 * Writes one event, and if asked an alert reminder, into the device calendar through the calendar
 * content provider. addEvent first asks findWritableCalendar for a calendar the user may add to,
 * then inserts the event row there in the device's default time zone. It then uses the ID at the
 * end of the returned event URI to attach the reminder row. A negative reminder time means no
 * reminder and clears the event's alarm flag.
 */
package calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

import logging.Logger2;

/**
 * Adds events to the device calendar through the calendar provider. Needs the calendar
 * permissions.
 */
public final class CalendarEventHelper {

    private static final Logger2 LOGGER = Logger2.forClass(CalendarEventHelper.class);

    private CalendarEventHelper() {
    }

    /**
     * Adds an event to the first calendar the user can write to, with a reminder the given minutes
     * before it starts.
     *
     * @return whether the event was added
     */
    public static boolean addEvent(Context context, String title, String description, long startMillis,
                                   long endMillis, int reminderMinutes) {
        ContentResolver resolver = context.getContentResolver();
        // A negative result means the query found no calendar at contributor access or above, or
        // the provider returned no cursor.
        long calendarId = findWritableCalendar(resolver);
        if (calendarId < 0) {
            LOGGER.warn("addEvent - no writable calendar", null);
            return false;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, startMillis);
        event.put(CalendarContract.Events.DTEND, endMillis);
        // EVENT_TIMEZONE is required when inserting an event; the device's current zone ID is
        // used, while start and end stay absolute milliseconds.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Matches whether a reminder row is added below: 15 gives 1 and a reminder 15 minutes
        // before the start, while -1 gives 0 and no reminder.
        event.put(CalendarContract.Events.HAS_ALARM, reminderMinutes >= 0 ? 1 : 0);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        // A null URI means the provider refused the row, so nothing was added and no reminder is
        // attempted.
        if (eventUri == null) {
            return false;
        }
        if (reminderMinutes >= 0) {
            ContentValues reminder = new ContentValues();
            // The inserted event's URI ends in its row ID, which the reminder row needs to point
            // at the event.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // The result of this insert isn't used, so true is returned once the event row exists.
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
        return true;
    }

    private static long findWritableCalendar(ContentResolver resolver) {
        // Only calendars at contributor access or higher accept new events; no sort order is
        // given, so the provider decides which writable calendar comes first.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
