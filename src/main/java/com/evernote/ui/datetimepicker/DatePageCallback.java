/*
 * Relays events from the date page to the rest of the picker: a time click switches the pager to
 * the time page, and a date change makes the time page redraw.
 */
package com.evernote.ui.datetimepicker;

import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;

class DatePageCallback implements DatePageFragment.PageListener {

    final PagerCallback pagerCallback;

    DatePageCallback(PagerCallback pagerCallback) {
        this.pagerCallback = pagerCallback;
    }

    @Override
    public void onTimeClicked() {
        // switch to the time page
        pagerCallback.pager.setCurrentItem(1);
    }

    @Override
    public void onDateChanged() {
        // timePage is stored on the dialog fragment by PagerCallback when the time page is
        // created.
        pagerCallback.dialogFragment.timePage.refreshViews(true, false);
    }
}
