/*
 * Forwards every touch on the tap area to the activity's gesture detector and returns false, so
 * the touch is never consumed here.
 */
package com.evernote.ui.tablet;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener
{
    final NoteViewActivity activity;

    GestureTouchListener(NoteViewActivity activity){this.activity = activity;}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        return false;
    }
}
