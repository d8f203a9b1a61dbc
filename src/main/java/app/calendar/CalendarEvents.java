/*
 * Inserts an event with a reminder through the Android calendar content provider. The first row of
 * the calendars table supplies the calendar id; without one nothing is written. The event row goes
 * in first because the reminder row needs the new event's id, parsed from the returned URI.
 */
package app.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarEvents {
    public static void addEvent(Context context, String title, String desc, long beginTime, long endTime, int reminderDays)
    {

        ContentResolver cr = context.getContentResolver();

        Uri calendarsUri = Uri.parse("content://com.android.calendar/calendars");

        Cursor cursor = cr.query(calendarsUri, null, null, null, null);

        int calID=-1;

        try {

            // Only the calendar the provider lists first is used.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                calID=cursor.getInt(cursor.getColumnIndex("_id"));

            }

        } finally {

            if (cursor != null) {

                cursor.close();

            }
        }
        if(calID<0) return;
        Calendar beginCalendar=Calendar.getInstance();
        beginCalendar.setTimeInMillis(beginTime);
        long startMillis=beginCalendar.getTime().getTime();
        // The end keeps the requested duration after the start, so begin 1000 and end 4600 give an
        // end of 4600.
        beginCalendar.setTimeInMillis(endTime-beginTime+startMillis);
        endTime=beginCalendar.getTime().getTime();

        ContentValues event = new ContentValues();

        event.put("title", title);

        event.put("description", desc);

        event.put("calendar_id", calID);

        event.put(CalendarContract.Events.DTSTART, startMillis);

        event.put(CalendarContract.Events.DTEND, endTime);

        event.put(CalendarContract.Events.HAS_ALARM,1);

        TimeZone tz = TimeZone.getDefault();

        event.put(CalendarContract.Events.EVENT_TIMEZONE,tz.getID());
        Uri newEvent;
        try {
            newEvent = cr.insert(Uri.parse("content://com.android.calendar/events"), event);
        } catch (Exception e)
        {
            // A failed insert is dropped silently and no reminder is added.
            return;
        }

        if(newEvent == null) return;
        ContentValues values = new ContentValues();
        long id = ContentUris.parseId(newEvent);
        values.put(CalendarContract.Reminders.EVENT_ID, id);
        // Reminder lead time in minutes: reminderDays 2 gives 2880 minutes before the start.
        values.put(CalendarContract.Reminders.MINUTES, 60*24*reminderDays);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

        cr.insert(Uri.parse("content://com.android.calendar/reminders"), values);
    }
}
