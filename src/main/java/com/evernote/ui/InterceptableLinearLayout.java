/*
 * When a listener is set, the layout hands it every touch event in both the intercept pass and its
 * own touch handling, and the listener's return value decides whether the event is taken from the
 * children and consumed. When no listener is set, it behaves as a plain LinearLayout.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import logging.Logger2;

/**
 * An extension of LinearLayout that can handle touch events before the children
 * get the event, including the MotionEvent.ACTION_DOWN event.
 */
public class InterceptableLinearLayout extends LinearLayout {

    static {
        // Registers this class with the logger.
        Logger2.forClass(InterceptableLinearLayout.class);
    }

    private TouchEventListener touchInterceptor = null;

    public InterceptableLinearLayout(Context context) {
        super(context);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here takes the gesture away from the children from that event on, and
        // they receive ACTION_CANCEL.
        if (touchInterceptor != null) {
            return touchInterceptor.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // With a listener set, super.onTouchEvent is skipped, so the layout's own click and press
        // handling does not run.
        if (touchInterceptor != null) {
            return touchInterceptor.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Passing null restores the default LinearLayout behaviour for later events.
     */
    public void setTouchInterceptor(@Nullable TouchEventListener listener) {
        this.touchInterceptor = listener;
    }
}
