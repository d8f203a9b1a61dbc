/*
 * Tracks the horizontal distance of each gesture from its ACTION_DOWN and stops intercepting once
 * that distance passes the touch slop, leaving the rest of the gesture to the children.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.ui.helper.NetworkUtils;

/**
 * Custom SwipeRefreshLayout that does not intercept touch events on horizontal swiping,
 * so horizontally scrolling children still receive them.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private float initialX;
    private int touchSlop;
    private boolean horizontalDrag;
    /**
     * 64 dp is converted to pixels once, when the class loads.
     */
    public static final int refreshSize = NetworkUtils.dpToPx(64.0F);

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                // Each gesture starts with the flag cleared.
                horizontalDrag = false;
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(event.getX() - initialX);
                // Example: with a 16 px slop, a 20 px sideways move sets the flag, and later moves
                // in that gesture are never intercepted. Vertical distance is not checked.
                if (horizontalDrag || dx > touchSlop) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
