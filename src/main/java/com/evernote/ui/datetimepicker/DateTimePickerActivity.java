/*
 * Hosts ENPickerDialogFragment and turns the user's choice into an activity result. onCreate reads
 * the start date and the neutral button flag from the launching intent and then from saved state,
 * before it calls the base onCreate; createFragment reads those fields to fill the fragment's
 * arguments. After the base onCreate, a listener is attached to mMainFragment when it is an
 * ENPickerDialogFragment. Each of its three callbacks sets a result with EXTRA_RESULT_DATE and
 * EXTRA_RESULT_ORIGINAL_DATE, or a cancel, and finishes.
 */
package com.evernote.ui.datetimepicker;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerActivity extends EvernoteFragmentActivity
{
    protected static final Logger2 LOG = new Logger2("DateTimePickerActivity", null);
    private boolean showNeutralButton;
    /**
     * Epoch milliseconds of the date being edited; 0 or less means a new reminder. It is also
     * returned as EXTRA_RESULT_ORIGINAL_DATE.
     */
    protected long originalDate;

    @Override
    public EvernoteFragment createFragment()
    {
        // When editing, the same Calendar is stored under both EXTRA_ORIGINAL_DATE and
        // EXTRA_LAST_DATE; the fragment treats the presence of EXTRA_ORIGINAL_DATE as editing
        // mode.
        Date originalDate = null;
        if (this.originalDate > 0)
        {
            originalDate = new Date(this.originalDate);
        }
        // Without an original date the picker starts one day from now
        Calendar calendar = Calendar.getInstance();
        if (originalDate != null)
        {
            calendar.setTime(originalDate);
        }
        else
        {
            calendar.add(Calendar.DATE, 1);
        }
        Bundle bundle = new Bundle();
        if (originalDate != null)
        {
            bundle.putSerializable("EXTRA_ORIGINAL_DATE", calendar);
        }
        else
        {
            bundle.putSerializable("EXTRA_IS_BRAND_NEW_REMINDER", Boolean.TRUE);
        }
        bundle.putSerializable("EXTRA_LAST_DATE", calendar);
        // Autoboxed to Boolean; the fragment reads it back with a cast to Boolean.
        bundle.putSerializable("EXTRA_SHOW_NEUTRAL_BUTTON", this.showNeutralButton);
        ENPickerDialogFragment fragment = new ENPickerDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Intent values are read first and then overridden by saved state, so a recreated activity
        // keeps them.
        originalDate = 0;
        final Intent intent = getIntent();
        // Created once here and shared by all three callbacks.
        Intent result = new Intent();
        if (intent != null)
        {
            originalDate = intent.getLongExtra("EXTRA_DATE", 0);
            showNeutralButton = intent.getBooleanExtra("EXTRA_SHOW_NEUTRAL_BUTTON", false);
        }

        if (savedInstanceState != null)
        {
            originalDate = savedInstanceState.getLong("SI_ORIGINAL_DATE", originalDate);
            // Unlike originalDate, the flag does not fall back to the intent's value; a missing
            // key gives false.
            showNeutralButton = savedInstanceState.getBoolean("SI_SHOW_NEUTRAL_BUTTON", false);
        }

        super.onCreate(savedInstanceState);

        if (mMainFragment != null && mMainFragment instanceof ENPickerDialogFragment)
        {
            ((ENPickerDialogFragment) mMainFragment).listener = new ENPickerDialogFragment.PickerListener()
            {
                @Override
                public void onDateSet(Calendar calendar)
                {
                    // Seconds and milliseconds are dropped so the result falls on a whole minute.
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.SECOND, 0);
                    LOG.info("got set time of: " + calendar.toString(), null);

                    result.putExtra("EXTRA_RESULT_DATE", calendar.getTimeInMillis());
                    result.putExtra("EXTRA_RESULT_ORIGINAL_DATE", originalDate);
                    setResult(RESULT_OK, result);
                    finish();
                }

                @Override
                public void onClear()
                {
                    LOG.info("clear reminder date...", null);
                    // Clearing reports 0 for both dates, with RESULT_OK.
                    result.putExtra("EXTRA_RESULT_DATE", 0L);
                    result.putExtra("EXTRA_RESULT_ORIGINAL_DATE", 0L);
                    setResult(RESULT_OK, result);
                    finish();
                }

                @Override
                public void onRemove()
                {
                    // The date is removed only when an existing date is being edited and no
                    // neutral button is shown. In the other cases the fragment labels this button
                    // Cancel, and RESULT_CANCELED is returned.
                    if (originalDate > 0 && !showNeutralButton)
                    {
                        LOG.info("removing reminder date...", null);
                        result.putExtra("EXTRA_RESULT_DATE", 0L);
                        result.putExtra("EXTRA_RESULT_ORIGINAL_DATE", 0L);
                        setResult(RESULT_OK, result);
                    }
                    else
                    {
                        LOG.info("cancel pressed...", null);
                        setResult(RESULT_CANCELED);
                    }

                    finish();
                }
            };
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports a page view under the path /datePicker.
        Tracker2.trackPageView("/datePicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong("SI_ORIGINAL_DATE", originalDate);
        outState.putBoolean("SI_SHOW_NEUTRAL_BUTTON", showNeutralButton);
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    public String getGAName()
    {
        return "DateTimePickerActivity";
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.date_time_picker_activity;
    }
}
