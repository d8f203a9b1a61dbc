package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.oldEverTask.R;

import java.util.Calendar;

/**
 * The picker's time page: the date (a tap goes back to the date page), the time, and a clock to
 * set the hour and minute of the shared calendar in place.
 */
public class TimePageFragment extends EvernoteFragment {

    public interface PageListener {
        void onDateClicked();

        void onTimeChanged();
    }

    View rootView;
    TimePicker timePicker;
    TextView dateView;
    TextView timeView;
    protected PageListener listener;
    Calendar selectedDate = null;
    private boolean ready;
    /** Set while the clock is moved to the date's time, so that move is not taken as the user's. */
    private boolean settingPicker;

    private boolean isReady() {
        return selectedDate != null && ready;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /** Does nothing until both the date and the views are there; time also moves the clock. */
    public void refreshViews(boolean date, boolean time) {
        if (isReady()) {
            if (time) {
                settingPicker = true;
                timePicker.setCurrentHour(selectedDate.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(selectedDate.get(Calendar.MINUTE));
                settingPicker = false;
            }
            updateHeaderViews(date, time);
        }
    }

    /** The calendar is stored, not copied: the chosen time changes the caller's object. */
    public void setTime(Calendar date, PageListener listener) {
        this.selectedDate = date;
        this.listener = listener;
        refreshViews(true, true);
    }

    private void updateHeaderViews(boolean date, boolean time) {
        if (isReady()) {
            if (date) {
                dateView.setText(DateUtils.formatDateTime(mActivity, selectedDate.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE));
            }
            if (time) {
                timeView.setText(DateUtils.formatDateTime(mActivity, selectedDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setRetainInstance(false);
        rootView = inflater.inflate(R.layout.time_page_layout, container, false);
        timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);
        dateView = (TextView) rootView.findViewById(R.id.time_header_date);
        timeView = (TextView) rootView.findViewById(R.id.time_header_time);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(mActivity));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (!isReady() || settingPicker) {
                    return;
                }
                selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selectedDate.set(Calendar.MINUTE, minute);
                updateHeaderViews(false, true);
                if (listener != null) {
                    listener.onTimeChanged();
                }
            }
        });
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateClicked();
                }
            }
        });
        ready = true;
        refreshViews(true, true);
        return rootView;
    }

    @Override
    protected String getFragmentName() {
        return "TimePageFragment";
    }
}
