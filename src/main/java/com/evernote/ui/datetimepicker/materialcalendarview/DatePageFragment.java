/*
 * Shows a month calendar with a header of year, date and time for a Calendar handed in through
 * setDate. It reports day picks and time-header taps to a PageListener. A tapped day changes only
 * the year, month and day of that same Calendar object. Every view update is guarded by isReady,
 * which needs both a date from setDate and views bound in onCreateView. So the two calls may come
 * in either order, and whichever comes second fills the views.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import calendar.OnDateChangedListener;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.oldEverTask.R;

import java.util.Calendar;

import logging.Logger2;
import android.utils.ThemeUtilsKt;

public class DatePageFragment extends EvernoteFragment {
    // Logger for this class; the instance is not kept
    static {
        new Logger2("DatePageFragment", null);
    }

    View rootView;
    MaterialCalendarView calendarView;
    TextView dateView;
    TextView yearView;
    TextView timeView;
    protected PageListener listener;
    public interface PageListener {
        void onTimeClicked();
        void onDateChanged();
    }
    /**
     * setDate keeps this reference and onDayChanged edits it in place, so the caller holding the
     * same Calendar sees each new day without a copy being handed back.
     */
    Calendar selectedDate = null;
    /**
     * Becomes true only in onCreateView once the views are bound, so view fields are never touched
     * while they are still null.
     */
    private boolean ready;

    private boolean isReady(){
        return selectedDate != null && ready;
    }

    @Override
    public int getDialogId() {
        return 5025;
    }

    /**
     * The date flag moves the calendar's selection and visible page to selectedDate and rewrites
     * the year and date header. The time flag rewrites only the time header.
     */
    public void refreshViews(boolean date, boolean time){
        if(isReady()){
            if(date){
                calendarView.setDateSelected(selectedDate, true);
                calendarView.setCurrentDate(selectedDate);
            }
            updateHeaderViews(date, time);
        }
    }

    /**
     * A null date leaves isReady false, so the refresh below does nothing.
     */
    public void setDate(Calendar date, PageListener listener){
        this.selectedDate = date;
        this.listener = listener;
        this.refreshViews(true, true);
    }

    private void updateHeaderViews(boolean date, boolean time){
        if(isReady()){
            if(date) {
                yearView.setText(Integer.toString(selectedDate.get(Calendar.YEAR)));
                dateView.setText(DateUtils.formatDateTime(mActivity, selectedDate.getTimeInMillis(),
                        DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE));
            }
            if(time) {
                timeView.setText(DateUtils.formatDateTime(mActivity, selectedDate.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_TIME));
            }
        }
    }

    protected void onDayChanged(CalendarDay date){
        if(isReady()) {
            // Calendar.set with year, month and day keeps the hour and minute, so a chosen time
            // survives a day change and only the date headers need rewriting.
            selectedDate.set(date.getYear(), date.getMonth(), date.getDay());
            updateHeaderViews(true, false);
            // The listener stays null until setDate supplies one, so day picks made before that
            // are applied but not reported.
            if(listener != null) {
                listener.onDateChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setRetainInstance(false);
        rootView = inflater.inflate(R.layout.date_page_layout, container, false);
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        dateView = (TextView)rootView.findViewById(R.id.date_header_date);
        yearView = (TextView)rootView.findViewById(R.id.date_header_year);
        timeView = (TextView)rootView.findViewById(R.id.date_header_time);
        calendarView.setSelectionColor(mActivity.getResources().getColor(R.color.new_evernote_green));
        calendarView.setArrowColor(ThemeUtilsKt.getThemeColor(mActivity, R.attr.typePrimary));
        calendarView.setOnDateChangedListener(new OnDateChangedListener() {
            @Override
            public void onDateChanged(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                onDayChanged(date);
            }
        });
        // Set after the views and listeners are bound and before the refresh below, so that
        // refresh fills the headers if setDate already ran.
        ready = true;
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTimeClicked();
                }
            }
        });
        refreshViews(true, true);
        return rootView;
    }

    @Override
    protected String getFragmentName() {
        return "DatePageFragment";
    }
}
