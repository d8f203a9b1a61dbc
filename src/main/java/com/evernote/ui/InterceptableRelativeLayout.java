/*
 * A RelativeLayout with the same touch hand-off as the linear variant: an optional listener gets
 * every event in both the intercept and touch passes, and its result decides consumption. It also
 * passes size changes on to an optional listener after the superclass has handled them. Both
 * listeners are plain fields with setters and can be replaced or cleared at any time.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import logging.Logger2;

/**
 * An extension of RelativeLayout that can handle touch events before the children
 * get the event, including the MotionEvent.ACTION_DOWN event.
 */
public class InterceptableRelativeLayout extends RelativeLayout {

    static {
        Logger2.forClass(InterceptableRelativeLayout.class);
    }

    /**
     * Callback for size changes. It gets the new width and height, then the old ones, in pixels.
     * The old values are 0 on the first layout.
     */
    public interface SizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    private TouchEventListener touchInterceptor = null;
    private SizeChangedListener sizeChangedListener;

    public InterceptableRelativeLayout(Context context) {
        super(context);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True takes the gesture from the children, who then get ACTION_CANCEL; false lets the
        // event pass down to them.
        if (touchInterceptor != null) {
            return touchInterceptor.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the listener sees the layout after its own size handling.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // When a listener is set, it replaces RelativeLayout's own touch handling instead of
        // adding to it.
        if (touchInterceptor != null) {
            return touchInterceptor.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Null removes the size listener; onSizeChanged checks for it before each call.
     */
    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public void setTouchInterceptor(@Nullable TouchEventListener listener) {
        this.touchInterceptor = listener;
    }
}
