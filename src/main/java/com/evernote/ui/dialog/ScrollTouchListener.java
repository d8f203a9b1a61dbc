/*
 * Lets the scrollable message field scroll itself inside the quick-note dialog's outer ScrollView
 * instead of the outer view taking the gesture.
 */
package com.evernote.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {

    final QuickNoteDialogActivity activity;

    ScrollTouchListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Applies only when the field can scroll up or down: every event except ACTION_UP stops
        // the parent from intercepting, and ACTION_UP hands interception back.
        if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    activity.scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    activity.scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }

        // Returning false leaves the event to the field's own handling, so scrolling and cursor
        // placement still happen.
        return false;
    }
}
