/*
 * Extends WebView with a teardown routine and an optional click listener fed by a gesture
 * detector. setOnClickListener builds the detector, and onTouchEvent offers each event to it
 * first; the tap callback returns false, so taps still reach the WebView's own handling.
 */
package com.evernote.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import logging.Logger2;

public class EnWebView extends WebView {

    protected static final Logger2 logger = Logger2.forClass(EnWebView.class);
    private GestureDetector gestureDetector;

    public EnWebView(Context context) {
        super(context);
    }

    public EnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Detaches the clients and clears state before removing the view from its parent, and only
     * then calls destroy(), after which the WebView must not be used again.
     */
    public void shutdown() {
        logger.info("Shuting down webview", null);
        stopLoading();
        setWebViewClient(null);
        setWebChromeClient(null);
        clearAnimation();
        clearFormData();
        clearDisappearingChildren();
        clearHistory();
        destroyDrawingCache();
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            vg.removeView(this);
        }
        removeAllViews();
        destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no click listener set, the detector is null and events go straight to the WebView.
        return (gestureDetector != null && gestureDetector.onTouchEvent(event)) || super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onClick(EnWebView.this);
                return false;
            }
        });
        // Long press is off, so a press that is held still before release still reports a single
        // tap and a click.
        gestureDetector.setIsLongpressEnabled(false);
    }
}
