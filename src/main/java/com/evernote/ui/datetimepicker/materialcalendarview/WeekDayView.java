/*
 * TextView that shows one centred weekday label, produced from its stored day index by a
 * replaceable WeekDayFormatter.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;


import formatter.WeekDayFormatter;

@SuppressLint({"ViewConstructor"})
class WeekDayView extends TextView {
    private int dayIndex;
    private WeekDayFormatter formatter = WeekDayFormatter.DEFAULT;

    public WeekDayView(Context context, int dayIndex) {
        super(context);
        setGravity(Gravity.CENTER);
        // 4 is View.TEXT_ALIGNMENT_CENTER.
        setTextAlignment(4);
        this.dayIndex = dayIndex;
        setText(this.formatter.format(dayIndex));
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
        setText(this.formatter.format(dayIndex));
    }

    public void setFormatter(WeekDayFormatter weekDayFormatter) {
        // Null restores the default formatter; the stored index is then re-rendered so the label
        // matches the new formatter at once.
        if (weekDayFormatter == null) {
            weekDayFormatter = WeekDayFormatter.DEFAULT;
        }
        this.formatter = weekDayFormatter;
        setDayIndex(this.dayIndex);
    }
}
