/*
 * A WebView that holds back long clicks unless passOnLongClick is called, and passes touches
 * through a zoom gesture helper before its own handling. It clamps negative vertical scroll
 * offsets before reporting them to the scroll listener, and reports content readiness through a
 * client callback. setWebViewClient creates the gesture helper and stores the readiness client,
 * and it also switches the view to software layer rendering.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evernote.ui.helper.WebViewZoomHelper;

public class EvernoteWebView extends WebView {

    protected static final logging.Logger2 log = logging.Logger2.forClass(EvernoteWebView.class);
    private WebViewZoomHelper gestureHelper;

    private ScrollListener scrollListener;

    private ContentWebViewClient client;

    /**
     * Reset to false at the start of each touch event; if handleTouch sets it, the event is
     * reported as handled and never reaches WebView's own handling.
     */
    public boolean touchConsumed = false;


    public EvernoteWebView(Context context) {
        super(context);
    }

    public EvernoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean performLongClick() {
        // long clicks are only passed on through passOnLongClick()
        return false;
    }

    /**
     * Calls the base long-click that the override above refuses; any exception is logged instead
     * of propagating.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewAPI")
    public final void passOnLongClick() {
        try {
            super.performLongClick();

        } catch (Exception e) {
            log.error("passOnLongClick()::error", e);
        }
    }


    @SuppressLint("NewApi")
    @Override
    protected int computeVerticalScrollExtent() {
        // A hack to detect, when *any* content is loaded
        if (getContentHeight() > 0) {
            // Once the content height is above 0, onContentReady is called on every extent
            // computation, so it can run many times.
            if (client != null) {
                client.onContentReady();
            }
        }
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // negative offsets from over-scrolling are clamped to zero
        if (t < 0) {
            // For example, t = -30 is reported as 0; the horizontal offset l is not clamped.
            t = 0;
        }

        if (scrollListener != null) {
            ((NoteViewFragment) scrollListener).onWebViewScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            touchConsumed = false;
            if (gestureHelper != null) {
                gestureHelper.handleTouch(event);
                if (touchConsumed) {
                    return true;
                }
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            log.error("onTouchEvent()::", e);
        }
        // Reached only after an exception, and reports the event as unhandled.
        return false;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void setWebViewClient(ContentWebViewClient client) {
        // Each call creates a new gesture helper, replacing the previous one.
        gestureHelper = new WebViewZoomHelper(getContext(), this);
        super.setWebViewClient(client);
        this.client = client;

        try {
            // Any Throwable from the layer change is caught and ignored, so the client stays set
            // either way.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable e) {
        }
    }


    /**
     * Clients passed to setWebViewClient extend this to receive the readiness callback triggered
     * from computeVerticalScrollExtent.
     */
    public abstract static class ContentWebViewClient extends WebViewCrashHandlingClient {

        public abstract void onContentReady();
    }


    public interface ScrollListener {

    }
}
