package formatter;

import java.text.DateFormatSymbols;

/** Gives the label of a day of the week ({@link java.util.Calendar#SUNDAY} to SATURDAY). */
public interface WeekDayFormatter {
    /** The locale's short weekday name ("Mon"). */
    WeekDayFormatter DEFAULT = dayOfWeek -> new DateFormatSymbols().getShortWeekdays()[dayOfWeek];

    CharSequence format(int dayOfWeek);
}
