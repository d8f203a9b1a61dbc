/*
 * Builds a month calendar in code: a header with two arrow views around a title, a row of weekday
 * labels, and a six-by-seven grid of day cells. currentMonth always holds the first day of the
 * shown month. The arrows and setCurrentDate move it, and updateDays then repaints every cell from
 * currentMonth, selectedDay and selectionColor. leadingBlanks maps the month's first day into the
 * grid, and onDayClicked reverses that same mapping from cell index to day number, so the two must
 * stay in step. The constructor ends with setCurrentDate, so currentMonth is set before any arrow
 * or cell can be tapped.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import calendar.OnDateChangedListener;

import java.util.Calendar;

/**
 * The date page's month calendar: a title between arrows to the previous and next month, a row of
 * weekday labels and a grid of the month's days. A tap on a day selects it and tells the listener.
 */
public class MaterialCalendarView extends LinearLayout {
    /**
     * Six weeks always suffice: at most 6 leading blanks plus 31 days is 37 cells, within 6 * 7 =
     * 42.
     */
    private static final int WEEKS = 6;
    private static final int DAYS_PER_WEEK = 7;

    private final TextView previousButton;
    private final TextView nextButton;
    private final TitleAnimator titleAnimator;
    private final TextView[] dayViews = new TextView[WEEKS * DAYS_PER_WEEK];
    private final ColorStateList dayTextColors;
    /**
     * A Calendar day-of-week constant (SUNDAY is 1 through SATURDAY 7), read once from the default
     * locale; it fixes both the label order and the grid offset.
     */
    private final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

    /** The first day of the month shown. */
    private CalendarDay currentMonth;
    private CalendarDay selectedDay;
    private int selectionColor = Color.DKGRAY;
    private OnDateChangedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 40dp in pixels, used as the height of each day cell and as the arrows' minimum width and
        // height.
        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // The third argument is the month step a tap applies: -1 for the left arrow, +1 for the
        // right.
        previousButton = createArrow(context, "\u2039", -1, cellHeight);
        nextButton = createArrow(context, "\u203A", 1, cellHeight);
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        header.addView(previousButton);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(nextButton);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleAnimator = new TitleAnimator(titleView);
        titleAnimator.setTitleFormatter(day -> DateUtils.formatDateTime(context, day.getCalendar().getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));

        LinearLayout weekDays = new LinearLayout(context);
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            // Maps column i to a day-of-week constant in 1..7, starting at firstDayOfWeek; with
            // MONDAY (2), i = 0 gives (1 + 0) % 7 + 1 = 2 and i = 6 gives (1 + 6) % 7 + 1 = 1,
            // SUNDAY.
            weekDays.addView(new WeekDayView(context, (firstDayOfWeek - 1 + i) % DAYS_PER_WEEK + 1),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int d = 0; d < DAYS_PER_WEEK; d++) {
                // Row-major cell index, copied to a final local so each click lambda keeps its own
                // cell.
                final int index = week * DAYS_PER_WEEK + d;
                TextView dayView = new TextView(context);
                dayView.setGravity(Gravity.CENTER);
                dayView.setOnClickListener(v -> onDayClicked(index));
                dayViews[index] = dayView;
                row.addView(dayView, new LayoutParams(0, cellHeight, 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // The default colours are read before updateDays paints any cell white, so unselected
        // cells can be restored to them.
        dayTextColors = dayViews[0].getTextColors();
        setCurrentDate(Calendar.getInstance());
    }

    private TextView createArrow(Context context, String text, final int monthDelta, int size) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        arrow.setMinWidth(size);
        arrow.setMinHeight(size);
        arrow.setOnClickListener(v -> {
            // Calendar.add carries into the year, so January with -1 gives December of the year
            // before; day 1 never overflows.
            Calendar month = currentMonth.getCalendar();
            month.add(Calendar.MONTH, monthDelta);
            setCurrentDate(month);
        });
        return arrow;
    }

    /** Shows the month of the date. */
    public void setCurrentDate(Calendar date) {
        if (date == null) {
            return;
        }
        // The day is pinned to 1, because leadingBlanks measures the grid offset from the month's
        // first day.
        currentMonth = new CalendarDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);
        titleAnimator.setDate(currentMonth);
        updateDays();
    }

    /** Marks the date's day as the selected one, or clears it when it was and selected is false. */
    public void setDateSelected(Calendar date, boolean selected) {
        CalendarDay day = CalendarDay.from(date);
        // With a null date and selected true, from returns null, so the selection is cleared as
        // well.
        if (selected) {
            selectedDay = day;
        } else if (day != null && day.equals(selectedDay)) {
            selectedDay = null;
        }
        // A selection in another month is kept but painted only while that month is shown.
        updateDays();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        updateDays();
    }

    public void setArrowColor(int color) {
        previousButton.setTextColor(color);
        nextButton.setTextColor(color);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /** The days before the first of the month in the grid's first week. */
    private int leadingBlanks() {
        int firstWeekDay = currentMonth.getCalendar().get(Calendar.DAY_OF_WEEK);
        // Example: the week starts on SUNDAY (1) and the month on a Wednesday (4): (4 - 1 + 7) % 7
        // = 3 blanks; starting on MONDAY (2) with the month on a Sunday (1) gives 6. The result is
        // always 0..6.
        return (firstWeekDay - firstDayOfWeek + DAYS_PER_WEEK) % DAYS_PER_WEEK;
    }

    private void updateDays() {
        int blanks = leadingBlanks();
        int daysInMonth = currentMonth.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayViews.length; i++) {
            TextView dayView = dayViews[i];
            // Cell i shows day i - blanks + 1; with 3 blanks, cell 0 gives -2 (blank) and cell 3
            // gives day 1.
            int day = i - blanks + 1;
            boolean inMonth = day >= 1 && day <= daysInMonth;
            dayView.setText(inMonth ? Integer.toString(day) : "");
            // Cells outside the month are emptied and made unclickable.
            dayView.setClickable(inMonth);
            boolean selected = inMonth && new CalendarDay(currentMonth.getYear(), currentMonth.getMonth(), day).equals(selectedDay);
            if (selected) {
                // Unselected cells get a null background below, so an earlier selection's circle
                // does not linger after the month or the selection changes.
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selectionColor);
                dayView.setBackground(circle);
                dayView.setTextColor(Color.WHITE);
            } else {
                dayView.setBackground(null);
                dayView.setTextColor(dayTextColors);
            }
        }
    }

    private void onDayClicked(int index) {
        // Uses the same index-to-day mapping as updateDays and rejects blank cells the same way.
        int day = index - leadingBlanks() + 1;
        if (day < 1 || day > currentMonth.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        // The selection is replaced, not toggled: tapping the selected day again keeps it and
        // notifies the listener again.
        selectedDay = new CalendarDay(currentMonth.getYear(), currentMonth.getMonth(), day);
        updateDays();
        if (listener != null) {
            listener.onDateChanged(this, selectedDay, true);
        }
    }
}
