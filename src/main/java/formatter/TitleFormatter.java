package formatter;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

/** Gives the calendar's title for the month of a day. */
public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}
