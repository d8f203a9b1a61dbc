package com.evernote.engine.comm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebViewCrashHandlingClient;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.MaxWidthRelativeLayout;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ThreadHelper;
import com.obnevio.oldEverTask.R;

import app.deeplink.DeepLinkHandler;
import app.deeplink.EngineBase;

import logging.Logger2;

import java.lang.ref.WeakReference;

import api.types.Placement;

/**
 * This view is used for embedding html content inline within a view.  This view auto-sizes to the content (and adjusts if the content changes, i.e. due to
 * device orientation changes).  A consumer of this view typically only needs to call the loadHtml() method -- several inputs, such as deep link handling and javascript support, are already handled
 * within this view.
 */
public class CommEngineEmbeddedView extends MaxWidthRelativeLayout {

    // ----------------------------------------------------------------------------------------
    // STATIC MEMBERS
    // ----------------------------------------------------------------------------------------

    protected static final Logger2 logger = Logger2.forClass(CommEngineEmbeddedView.class);
    /**
     * Remote WebView debugging and the extra init step below are switched on only when this is
     * true, that is, in non-public builds.
     */
    protected static final boolean debug = !Evernote.isPublicBuild();

    // ----------------------------------------------------------------------------------------
    // INSTANCE MEMBERS
    // ----------------------------------------------------------------------------------------

    // The WebView rendering the comm engine content.
    protected WebView webView;

    // The underlying activity.
    protected WeakReference<EvernoteFragmentActivity> activityRef;

    // The placement of the content.
    protected Placement placement;

    // ----------------------------------------------------------------------------------------
    // PUBLIC
    // ----------------------------------------------------------------------------------------

    public CommEngineEmbeddedView(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from XML; initWebView() later looks up its child
     * web view by id, so the layout must supply it.
     */
    public CommEngineEmbeddedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CommEngineEmbeddedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Load html into the embedded view and, if required, hook up relevant listeners and JavaScript bridges.
     *
     * @param contentHtml The HTML to show.
     * @param inPlacement The placement type -- which effects styling, for example.
     * @param inActivity The activity presenting this embedded view.
     * @return TRUE if the HTML was set into the web view -- FALSE otherwise.
     */
    public boolean loadHtml(@NonNull EvernoteFragmentActivity inActivity, @NonNull Placement inPlacement, @NonNull String contentHtml) {

        // Each call overwrites the stored activity and placement, so the link handler always uses
        // the most recent caller's values.
        logger.debug("loadHtml - called for placement = " + inPlacement, null);

        // Set up input properties
        activityRef = new WeakReference<>(inActivity);
        placement = inPlacement;

        // The web view is set up only once per view instance; later calls reuse it and only reload
        // the HTML.
        if (webView == null) {
            try {
                initWebView();
            } catch (Exception e) {
                logger.error("loadHtml - exception thrown: ", e);
                // If setup throws, webView may already be assigned but partly configured, so the
                // next call skips initialisation.
                return false;
            }
        }

        // Set the initial web view height to the defined height -- once the web page fully loads, however, we want the webView to take its full height up, which is done
        // by calling loadResizeCheckUrl().
        if (placement.equals(Placement.CARD)) {
            // Only CARD and BANNER get a preset starting height; any other placement keeps the
            // layout's height until processHeight() resizes it.
            setWebViewHeight(inActivity.getResources().getDimensionPixelSize(R.dimen.comm_engine_card_height));
        } else if (placement.equals(Placement.BANNER)) {
            setWebViewHeight(inActivity.getResources().getDimensionPixelSize(R.dimen.comm_engine_banner_height));
        }

        // Kick off the hosting of the html in webView.
        webView.loadDataWithBaseURL(EngineBase.BASE_URL, contentHtml, "text/html", "UTF-8", null);

        // True only means the load was started; page errors and the later resize are not reported
        // here.
        return true;
    }

    // ----------------------------------------------------------------------------------------
    // PRIVATE
    // ----------------------------------------------------------------------------------------

    // Calls a JavaScript method that projects the content height, which is used to adjust the overall size of the web view.  This is called after the HTML loads, as well as when
    // the configuration changes.
    static void loadResizeCheckUrl(CommEngineEmbeddedView inView, String debugMark) {

        // debugMark only labels the log lines so the two callers, page load and configuration
        // change, can be told apart.
        logger.debug("loadResizeCheckUrl - " + debugMark + " - called", null);

        if (inView.webView != null) {
            // The script measures the body's offsetHeight in CSS pixels and passes it to the
            // "WebViewResizer" bridge added in initWebView(); the name must match in both places.
            inView.webView.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
        } else {
            logger.warn("loadResizeCheckUrl - " + debugMark + " - mWebView is null", null);
        }
    }

    /**
     * The touch listener below consumes events without calling performClick, hence this
     * suppression.
     */
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWebView() throws Exception {

        // Obtain the web view.
        webView = findViewById(R.id.comm_engine_embedded_web_view);

        // Set the web view; this is a front-end for the WebKit engine and is responsible for rendering web pages and
        // includes methods to navigate forward and backward through a history, zoom in or out, perform text searches and more
        WebSettings webSettings = webView.getSettings();

        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);

        // Needed for height correctness
        webSettings.setUseWideViewPort(true);

        // Enable remote web debugging for debug builds.
        if (debug) {
            // Enable remote debugging via chrome
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // No touch processing for now; this method prevents it.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE stops drag scrolling inside the web view, while
                // taps still pass through so links can be followed.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        // Disable the scrollbars; gestures stay enabled, only the visuals are disabled here.
        webView.setVerticalScrollBarEnabled(false);
        // Scrolling is blocked because the view is resized to the full content height, so the
        // content never needs to scroll.
        webView.setHorizontalScrollBarEnabled(false);

        // Consume long clicks
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The listener above consumes long presses, and this also marks the view as not
        // long-clickable, so no text selection or context menu appears.
        webView.setLongClickable(false);

        // Expose the resizer bridge to the page's JavaScript as "WebViewResizer".
        webView.addJavascriptInterface(new WebViewResizerBridge(), "WebViewResizer");

        // The height check runs only after the page finishes, since body.offsetHeight is not final
        // before that.
        webView.setWebViewClient(new WebViewCrashHandlingClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                loadResizeCheckUrl(CommEngineEmbeddedView.this, "onPageFinished");
                super.onPageFinished(view, url);
            }

            // Hand every link click to the deep link handler instead of navigating the web view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The activity is held weakly, so it may already be gone; in that case a null
                // account is passed on.
                EvernoteFragmentActivity activity = activityRef.get();
                Account account = activity != null ? activity.getAccount() : null;

                DeepLinkHandler.INSTANCE.overrideUrlLoadingForCommEngine("CommEngineEmbeddedView", account, activityRef, placement, url);
                // Returning true means the web view itself never navigates away from the embedded
                // HTML.
                return true;
            }
        });
    }

    // Sets the height of webView and updates its layout params to contain that new value .
    private void setWebViewHeight(int newHeight) {
        // This assumes the web view already has layout params, which it does once it has been
        // inflated into this layout.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = newHeight;
        webView.setLayoutParams(layoutParams);
        webView.requestLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // After a configuration change (typically portrait/landscape), re-check the content height to re-scale the web view.
        ThreadHelper.runAfterDelay(400 /* ms */, true, new Runnable() {
            @Override
            public void run() {
                loadResizeCheckUrl(CommEngineEmbeddedView.this, "onConfigurationChanged");
            }
        });
    }

    // ----------------------------------------------------------------------------------------
    // PRIVATE CLASSES
    // ----------------------------------------------------------------------------------------

    private class WebViewResizerBridge {

        WebViewResizerBridge() {
        }

        // Triggered by JavaScript defined in loadResizeCheckUrl() to give the native application any information about a height correction
        @JavascriptInterface
        public void processHeight(final String unadjustedHeight) {

            // Bridge calls come from a WebView background thread, not the main thread, so this
            // null check guards against a view that was never initialised.
            if (webView == null) {
                logger.warn("processHeight - mWebView is null; aborting", null);
                return;
            }

            logger.debug("processHeight - called with unadjusted height = " + unadjustedHeight, null);

            boolean heightChanged = false;
            try {
                // Adjust the height reported by the page
                final int resultHeight = NetworkUtils.toPixels(Integer.parseInt(unadjustedHeight));
                final int currentHeight = webView.getLayoutParams().height;
                logger.debug("processHeight - resultHeight = " + resultHeight + "; currentHeight = " + currentHeight, null);

                // Kick off a resize operation if the height has changed.
                heightChanged = resultHeight > 0 && resultHeight != currentHeight;
            } catch (Exception e) {
                // A height that is not numeric or not an integer is logged and causes no resize.
                logger.error("processHeight - exception thrown: ", e);
            }

            // Invoked from a different thread than the main thread; perform the resize operation on
            // the main thread if the height has changed.
            if (heightChanged) {
                ThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The string is parsed again here rather than reusing resultHeight;
                            // the result is the same value computed above.
                            setWebViewHeight(NetworkUtils.toPixels(Integer.parseInt(unadjustedHeight)));
                        } catch (Exception e) {
                            logger.error("processHeight/run - exception thrown: ", e);
                        }
                    }
                });
            }
        }
    }
}
