/*
 * Turns pinch gestures on a web view into stepwise zoomIn and zoomOut calls. handleTouch feeds
 * each touch event to a ScaleGestureDetector, whose listener keeps a running scale and sets the
 * view's touchConsumed flag throughout the gesture.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evernote.ui.EvernoteWebView;

import logging.Logger2;

public class WebViewZoomHelper {

    protected ScaleGestureDetector scaleDetector = null;
    protected EvernoteWebView webView = null;

    /**
     * lastScale is the running scale at the last zoom step and scaleFactor the running product of
     * pinch factors; both carry over from one gesture to the next.
     */
    private float lastScale = 1.0F;
    private float scaleFactor = 1.0F;

    static {
        String simpleName = WebViewZoomHelper.class.getSimpleName();
        new Logger2(simpleName, null);
    }

    public WebViewZoomHelper(Context context, EvernoteWebView webview) {
        this.webView = webview;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public boolean handleTouch(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (webView == null) {
                return false;
            }
            scaleFactor *= detector.getScaleFactor();
            // Clamped to 0.3–3.0. A step fires only when the scale is more than 0.2 from the last
            // step: from 1.0, reaching 1.25 calls zoomIn once and sets lastScale to 1.25, after
            // which 1.35 does nothing.
            scaleFactor = Math.max(0.3f, Math.min(scaleFactor, 3.0f));
            webView.touchConsumed = true;
            if (Math.abs(lastScale - scaleFactor) > .2f) {  // damp the zoom
                if (scaleFactor > lastScale) {  // zooming in
                    webView.zoomIn();
                } else { // zooming out
                    webView.zoomOut();
                }
                lastScale = scaleFactor;
                return true;
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            webView.touchConsumed = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            webView.touchConsumed = true;
            super.onScaleEnd(detector);
        }

    }

}
