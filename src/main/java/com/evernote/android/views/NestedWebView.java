/*
 * WebView that acts as a nested scrolling child. Every constructor sets up a
 * NestedScrollingChildHelper, the NestedScrollingChild methods hand straight to it, and
 * onTouchEvent drives it. Each gesture starts a vertical nested scroll on down. Each vertical move
 * is offered to the parent first, then scrolls the page's own content, and what is left is passed
 * back to the parent. Up or cancel ends the scroll. nestedOffsetY carries the window shift across
 * the events of one gesture.
 */
package com.evernote.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * A WebView that passes vertical drag scrolling on to nested scrolling parents.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {
    private NestedScrollingChildHelper   nestedScrollingHelper;
    /**
     * Total vertical window shift from the parent's scrolling during the current gesture; it is
     * reset on each ACTION_DOWN.
     */
    private int nestedOffsetY;
    private int lastTouchY;
    /**
     * Set only on ACTION_DOWN, so horizontal distance is always measured from where the gesture
     * started.
     */
    private int lastTouchX;
    private final int[]                  scrollConsumed = new int[2];
    private final int[]                  scrollOffset   = new int[2];

    public NestedWebView(final Context context) {
        super(context);
        initNestedScrolling();
    }

    public NestedWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initNestedScrolling();
    }

    public NestedWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNestedScrolling();
    }

    @CallSuper
    protected void initNestedScrolling() {
        // The helper must exist before setNestedScrollingEnabled, which delegates to it;
        // @CallSuper keeps this true for overriding subclasses.
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // The trailing 0 is the touch scroll type for the helper's six-argument overload.
        return nestedScrollingHelper.dispatchNestedScroll(
                dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed,
                offsetInWindow, 0);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This copy is shifted by nestedOffsetY and recycled at the end; super still receives the
        // original event.
        MotionEvent targetEvent = MotionEvent.obtain(event);

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Clear the previous gesture's shift before applying it, so a new gesture starts
            // unshifted.
            nestedOffsetY = 0;
        }
        targetEvent.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getY();
                lastTouchX = (int) event.getX();

                // Initiate a nested scroll at the start of a new gesture.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;

            case MotionEvent.ACTION_MOVE:
                final int touchY = (int) event.getY();
                final int touchX = (int) event.getX();

                // For a mostly horizontal drag, keep the parent from intercepting the gesture.
                if(Math.abs(lastTouchX - touchX) > Math.abs(lastTouchY -touchY)) {
                    // E.g. a move of 12 px sideways and 4 px vertically counts as horizontal; no
                    // nested scroll is dispatched for it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                else {
                    int dy = lastTouchY - touchY;

                    // Send any vertical scroll position deltas to any nested scrolling parents.
                    if (dispatchNestedPreScroll(0, dy, scrollOffset, scrollConsumed)) {
                        dy -= scrollOffset[1];
                        targetEvent.offsetLocation(0, scrollConsumed[1]);
                        nestedOffsetY += scrollConsumed[1];
                    }
                    // Subtracting the window shift keeps the next move's delta relative to the
                    // content, not the screen.
                    lastTouchY = touchY - scrollConsumed[1];

                    int scrollY = 0;
                    int consumedY = 0;

                    if (dy != 0) {
                        int oldY  = getScrollY();

                        // When scrolling up, never scroll past the top of the content.
                        scrollY = dy;
                        if (scrollY < 0) {
                            // E.g. oldY = 30, dy = -50: scrollY = -min(30, 50) = -30, and the
                            // remaining -20 goes to the parent as unconsumed.
                            scrollY = Math.min(Math.abs(oldY), Math.abs(scrollY)) * -1;
                        }

                        scrollBy(0, scrollY);
                        invalidate();
                        consumedY = dy - scrollY;
                    }

                    // Send any remaining delta to the nested parent
                    if (dispatchNestedScroll(0, scrollY, 0, consumedY, scrollConsumed)) {
                        lastTouchY -= scrollConsumed[1];
                        event.offsetLocation(scrollConsumed[0], scrollConsumed[1]);
                        nestedOffsetY += scrollConsumed[1];
                    }

                    // Disallow touch intercept whenever the content itself scrolled.
                    if (scrollY != 0) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the intercept lock and end the nested scroll so the next gesture starts
                // fresh.
                getParent().requestDisallowInterceptTouchEvent(false);
                stopNestedScroll();
                break;
        }

        targetEvent.recycle();
        // The WebView's own touch handling still runs for every action.
        return super.onTouchEvent(event);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }
}
