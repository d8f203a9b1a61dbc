package picker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Picks a task's due time: a date, then a time of day. The listener gets the chosen time in epoch
 * milliseconds, or dismiss() when the user backs out without choosing one.
 */
public final class DueTimePicker {
    public interface DueTimeListener {
        void onDueTimeSelected(long dueTime);

        void dismiss();
    }

    private DueTimePicker() {
    }

    /** Opens the picker on the current due time, or on now when there is none (-1). */
    public static void show(Context context, final DueTimeListener listener, long dueTime) {
        final Calendar calendar = Calendar.getInstance();
        if (dueTime > 0) {
            calendar.setTimeInMillis(dueTime);
        }
        final Context ctx = context;
        final boolean[] chosen = new boolean[1];
        DatePickerDialog dateDialog = new DatePickerDialog(context, (view, year, month, day) -> {
            chosen[0] = true;
            calendar.set(year, month, day);
            TimePickerDialog timeDialog = new TimePickerDialog(ctx, (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                listener.onDueTimeSelected(calendar.getTimeInMillis());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(ctx));
            timeDialog.setOnCancelListener(dialog -> listener.dismiss());
            timeDialog.show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.setOnDismissListener(dialog -> {
            if (!chosen[0]) {
                listener.dismiss();
            }
        });
        dateDialog.show();
    }
}
