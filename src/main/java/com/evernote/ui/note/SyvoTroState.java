/*
 * Holds a note's lock state and turns the last editor and edit time into banner text.
 * getLastEditedText picks one of four strings by what is known and caches one date formatter per
 * case. saveToBundle and restoreFromBundle carry the fields across a Bundle under keys prefixed
 * with note_lock, and write the editor fields only when lockable is true.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.Bundle;

import com.obnevio.oldEverTask.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SyvoTroState {

    public boolean lockable;
    public boolean updateLaterDismissed;
    public String lastEditedUser;
    public long lastEditedTime;

    private SimpleDateFormat sameDayFormat;
    private SimpleDateFormat otherDayFormat;

    /**
     * The note GUID is not stored.
     */
    public SyvoTroState(String noteGuid) {
    }

    public String getLastEditedText(Context context) {
        if (lastEditedUser == null) {
            return context.getString(R.string.note_updated);
        } else if (lastEditedTime == 0) {
            return context.getString(R.string.note_updated_with_user, lastEditedUser);
        }
        Calendar now = Calendar.getInstance();
        Calendar lastEdited = Calendar.getInstance();
        lastEdited.setTimeInMillis(lastEditedTime);

        // Both year and day of year must match, since day of year alone would also match the same
        // date in another year. An edit made today at 21:05 shows as "9:05 PM".
        if (lastEdited.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && lastEdited.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            if (sameDayFormat == null) {
                // Built on first use with the default locale and reused on later calls.
                sameDayFormat = new SimpleDateFormat("h:mm a");
            }
            String lastEditedStr = sameDayFormat.format(new Date(lastEditedTime));
            return context.getString(R.string.note_updated_with_user_time, lastEditedUser, lastEditedStr);
        }
        if (otherDayFormat == null) {
            otherDayFormat = new SimpleDateFormat("MMM d yyyy h:mm a");
        }
        String lastEditedStr = otherDayFormat.format(new Date(lastEditedTime));
        return context.getString(R.string.note_updated_with_user_date, lastEditedUser, lastEditedStr);
    }

    public void restoreFromBundle(Bundle bundle) {
        lockable = bundle.getBoolean("note_lock" + "is_lockable");
        // When the saved state is not lockable, the other fields keep their current values instead
        // of being reset.
        if (lockable) {
            updateLaterDismissed = bundle.getBoolean("note_lock" + "update_later_dimissed");
            lastEditedUser = bundle.getString("note_lock" + "last_edited_user");
            lastEditedTime = bundle.getLong("note_lock" + "last_edited_time");
        }
    }

    public void saveToBundle(Bundle bundle) {
        bundle.putBoolean("note_lock" + "is_lockable", lockable);
        if (lockable) {
            bundle.putBoolean("note_lock" + "update_later_dimissed", updateLaterDismissed);
            bundle.putString("note_lock" + "last_edited_user", lastEditedUser);
            bundle.putLong("note_lock" + "last_edited_time", lastEditedTime);
        }
    }
}
