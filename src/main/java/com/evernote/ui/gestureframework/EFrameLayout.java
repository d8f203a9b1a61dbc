/*
 * A FrameLayout with the same swipe hookup as EAbsoluteLayout. Each constructor builds a
 * SwipeGestureHandler over this view. onInterceptTouchEvent always asks that handler. onTouchEvent
 * goes to the handler only while its interceptTouchEvents flag is on, and otherwise to
 * FrameLayout. The setters change the handler's mode flags in place and take effect on the next
 * touch event.
 */
package com.evernote.ui.gestureframework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import gesture.OnMoveListener;

public class EFrameLayout extends FrameLayout {
    private SwipeGestureHandler gestureHelper;

    public EFrameLayout(Context context) {
        super(context);
        initGestureHelper(context);
    }

    public EFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initGestureHelper(context);
    }

    public EFrameLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initGestureHelper(context);
    }

    private void initGestureHelper(Context context) {
        this.gestureHelper = new SwipeGestureHandler(context, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.gestureHelper.shouldInterceptTouch(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The handler receives events here only after interception is enabled. Without it,
        // children and FrameLayout handle touches as usual.
        return this.gestureHelper.interceptTouchEvents ? this.gestureHelper.handleTouchEvent(motionEvent) : super.onTouchEvent(motionEvent);
    }

    /**
     * With edgeOnly false, the rightEdge value is ignored and swipes may start anywhere.
     */
    public void setEdgeOnlyTouchMode(boolean edgeOnly, boolean rightEdge) {
        SwipeGestureHandler swipeGestureHandler = this.gestureHelper;
        swipeGestureHandler.edgeOnlyTouchMode = edgeOnly;
        swipeGestureHandler.rightEdgeMode = rightEdge;
    }

    public void setHizackTouchEvents(boolean hijack) {
        // Hijacking makes every intercept check return true, so the children of this layout stop
        // receiving touches.
        this.gestureHelper.hizackTouchEvents = hijack;
    }

    public void setInterceptTouchEvent(boolean z) {
        this.gestureHelper.interceptTouchEvents = z;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.gestureHelper.setOnMoveListener(listener);
    }
}
