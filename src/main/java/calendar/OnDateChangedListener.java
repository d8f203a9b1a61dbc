package calendar;

import androidx.annotation.NonNull;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;
import com.evernote.ui.datetimepicker.materialcalendarview.MaterialCalendarView;

/** Hears the user pick a day in a {@link MaterialCalendarView}. */
public interface OnDateChangedListener {
    void onDateChanged(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
