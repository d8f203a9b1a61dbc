/*
 * Single-method interface that receives a MotionEvent and returns a boolean result.
 */
package com.evernote.ui;

import android.view.MotionEvent;

public interface TouchEventListener {

    boolean onTouchEvent(MotionEvent touchEvent);
}
