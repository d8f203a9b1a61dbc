/*
 * Counterpart of DatePageCallback for the time page: a date click returns the pager to the date
 * page, and a time change makes the date page redraw.
 */
package com.evernote.ui.datetimepicker;

import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;

class TimePageCallback implements TimePageFragment.PageListener {

    final PagerCallback pagerCallback;

    TimePageCallback(PagerCallback pagerCallback) {
        this.pagerCallback = pagerCallback;
    }


    @Override
    public void onDateClicked() {
        // switch to the date page
        pagerCallback.pager.setCurrentItem(0);
    }

    @Override
    public void onTimeChanged() {
        // datePage is stored on the dialog fragment by PagerCallback when the date page is
        // created.
        pagerCallback.dialogFragment.datePage.refreshViews(false, true);
    }
}
