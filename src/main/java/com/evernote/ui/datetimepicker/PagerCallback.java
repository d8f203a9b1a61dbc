/*
 * Connects the pager's pages to ENPickerDialogFragment. Position 0 is the date page and position 1
 * the time page. As each page is instantiated, it is stored on the dialog fragment and given the
 * shared selectedDate and a page listener that holds this callback. Those listeners use this
 * object's pager and dialogFragment fields to switch pages and refresh the other page.
 */
package com.evernote.ui.datetimepicker;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DateTimePagerAdapter;
import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;

class PagerCallback implements EvernoteFragmentPagerAdapter.PageCallback {

    final ENPickerDialogFragment dialogFragment;
    final DateTimePagerAdapter adapter;
    final CustomViewPager pager;

    PagerCallback(ENPickerDialogFragment dialogFragment, DateTimePagerAdapter adapter, CustomViewPager pager) {
        this.dialogFragment = dialogFragment;
        this.adapter = adapter;
        this.pager = pager;
    }

    @Override
    public void onFragmentInstantiated(int position, Fragment fragment) {
        // The casts depend on the adapter's page order; other positions are ignored.
        switch (position) {
            // date page
            case 0: {
                DatePageFragment datePageFragment = (DatePageFragment) fragment;
                dialogFragment.datePage = datePageFragment;
                // Both pages receive the same Calendar reference.
                datePageFragment.setDate(dialogFragment.selectedDate, new DatePageCallback(this));
                break;
            }
            // time page
            case 1: {
                TimePageFragment timePageFragment = (TimePageFragment) fragment;
                dialogFragment.timePage = timePageFragment;
                timePageFragment.setTime(dialogFragment.selectedDate, new TimePageCallback(this));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onAllInstantiated() {

    }

    @Override
    public void onAllCreated() {

    }


}
