/*
 * Draws a dimmed overlay over the window with holes cut where each SpotlightItem's drawable sits,
 * paints a glow over each hole, and passes a tap that lands inside a highlighted anchor on to that
 * anchor view. Each SpotlightItem finds its anchor view by id, either at once or through a global
 * layout listener plus a Timer poll that gives up after anchorTimeoutMs. When the anchor is found,
 * the item notifies the shared SpotlightDialog. refreshItems recomputes every drawable's bounds
 * from the anchors' screen positions and calls spotlightReady once all items have found their
 * anchors, so the dialog must be set before that call.
 */
package com.evernote.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;

public class SpotlightView extends View {

    protected static final Logger2 LOGGER = Logger2.forClass(SpotlightView.class);

    /**
     * How long to keep looking for the anchor view before giving up.
     */
    protected static long anchorTimeoutMs = 10000;

    /**
     * How often to check if the anchor view can be located while waiting for
     * the view hierarchy to be ready for the first time.
     */
    protected static long anchorPollDelayMs = 300;

    /**
     * The amount of time between each "pulse" of the glow for {@link SpotlightItem}s
     */
    protected static long pulseDelayMs = 750;

    /**
     * How long the glow keeps pulsing once the animation has started. After this time elapses
     * automatic pulsing for the glow will stop.
     */
    protected static long pulseWindowMs = 30 * 1000;

    /**
     * Start of the pulse animation in System.currentTimeMillis() time; pulseTask compares it with
     * pulseWindowMs to decide whether to keep pulsing.
     */
    protected long startTime;

    /**
     * Paints the dimmed overlay; its SRC_OUT mode makes it skip pixels that item drawables have
     * already covered, which is what cuts the holes.
     */
    protected Paint overlayPaint;
    protected Handler handler;
    protected boolean clickAnywhereToDismiss = false;
    protected boolean drawOutline = true;
    protected boolean enabled = true;

    protected List<SpotlightItem> items;

    /**
     * While true, pulseTask keeps rescheduling itself; stopAnimation clears it.
     */
    protected boolean animating;

    /**
     * Last touch position in this view's coordinates, recorded by the touch listener and
     * hit-tested in performClick.
     */
    protected int touchX;
    protected int touchY;

    /**
     * Flipped by each pulse and forced back to true when pulsing stops, so the resting state is
     * always "on".
     */
    protected boolean pulseOn = true;

    /**
     * Toggles pulseOn and redraws every pulseDelayMs while animating, until pulseWindowMs has
     * passed since startTime; with 30000 ms and 750 ms that is about 40 toggles. The handler
     * reschedules this same instance, so removeCallbacks(pulseTask) cancels the whole chain.
     */
    protected Runnable pulseTask = new Runnable() {
        @Override
        public void run() {
            pulseOn = !pulseOn;
            invalidate();
            if (animating && (System.currentTimeMillis() - startTime < pulseWindowMs)) {
                handler.postDelayed(this, pulseDelayMs);
            } else {
                pulseOn = true;
            }
        }
    };

    protected SpotlightDialog spotlightDialog;

    public SpotlightView(Context context) {
        super(context);
        initView();
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Takes the top of the window's visible display frame as the status bar height. If that is 0,
     * it falls back to display height minus the frame bottom, for example 1920 - 1848 = 72.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect rectgle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int statusBarHeight = rectgle.top;
        if (statusBarHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            statusBarHeight = dm.heightPixels - rectgle.bottom;
        }
        return statusBarHeight;
    }

    /**
     * Draws the spotlight GradientDrawable resource over the item's drawable bounds, with the
     * gradient radius set to half the bounds' diagonal. The resource is loaded on every call.
     */
    protected void drawGlow(Drawable drawable, Canvas canvas) {

        Rect bounds = drawable.getBounds();

        GradientDrawable glow = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.spotlight);
        int anchorWidth = bounds.width();
        int anchorHeight = bounds.height();

        // Half the diagonal: for 100x60 bounds, sqrt(13600) ≈ 116.6, halved and truncated to 58.
        int radius = (int) ((float) Math.sqrt(anchorWidth * anchorWidth + anchorHeight * anchorHeight) / 2f);

        glow.setBounds(bounds);
        // Empty bounds give a radius of 0, so nothing is drawn until updateBounds has placed the
        // drawable.
        if (radius > 0) {
            glow.setGradientRadius(radius);
            glow.draw(canvas);
        }
    }

    /**
     * Shared setup for all three constructors: creates the handler, the empty item list and the
     * overlay paint, and starts tracking touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        handler = new Handler();

        items = new ArrayList<>();

        overlayPaint = new Paint();

        // SRC_OUT keeps the overlay color only where the canvas is still transparent, so the
        // overlay must be drawn after the item drawables.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        overlayPaint.setColor(getContext().getResources().getColor(R.color.fd_default_bg));

        // The listener returns false, so touches still go through the default View handling, which
        // leads to performClick on a tap; it only records where the tap happened.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                return false;
            }
        });
    }

    /**
     * Moves each item's drawable to its anchor's current position and tells the dialog it is ready
     * only when every item has anchorFound set. An empty list counts as all ready.
     */
    public void refreshItems() {
        boolean allReady = true;
        for (SpotlightItem item : items) {
            item.updateBounds();
            invalidate();
            if (allReady && !item.anchorFound) {
                allReady = false;
            }
        }
        if (allReady) {
            spotlightDialog.spotlightReady();
        }
        postInvalidate();
    }

    /**
     * Stops pulsing, drops any queued pulse and leaves the glow in its "on" state. It is also
     * called on detach, so no pulse keeps posting after the view leaves the window.
     */
    void stopAnimation() {
        LOGGER.info("stopAnimation", null);
        animating = false;
        handler.removeCallbacks(pulseTask);
        pulseOn = true;
        postInvalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * The order matters. Item drawables go first, then the SRC_OUT overlay turns them into
     * transparent holes, and glows go last so the overlay does not erase them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        for (SpotlightItem item : items) {
            if (item.drawable != null) {
                item.drawable.draw(canvas);
            }
        }
        canvas.drawPaint(overlayPaint);
        for (SpotlightItem item : items) {
            if (item.drawable != null) {
                drawGlow(item.drawable, canvas);
            }
        }
    }


    /**
     * Causes whatever is highlighted to perform the associated onClick action.
     */
    @Override
    public boolean performClick() {
        // The first enabled item whose anchor bounds contain the last touch point handles the
        // click; later items are not checked.
        for (SpotlightItem item : items) {
            if (item.enabled) {
                Rect rect = item.getAnchorBounds();
                if (rect != null && rect.contains(touchX, touchY)) {
                    if (spotlightDialog != null) {
                        if (spotlightDialog.dismissCancelListener != null) {
                            // Tells the dialog's dismiss/cancel listener about the click with
                            // which = 0 before the click is passed on to the anchor.
                            spotlightDialog.dismissCancelListener.onClick(spotlightDialog, 0);
                        }
                    }
                    if (item.listView == null) {
                        View target = item.anchorView;
                        // The synthetic events use the target's own coordinate space, so the
                        // middle of the view is width/2, height/2.
                        int xm = target.getWidth() / 2;
                        int ym = target.getHeight() / 2;
                        long downTime = SystemClock.uptimeMillis();
                        // A DOWN and then an UP at the same point make the anchor act as if it
                        // were tapped.
                        MotionEvent downMotionEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, xm, ym, 0);
                        target.dispatchTouchEvent(downMotionEvent);
                        MotionEvent upMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xm, ym, 0);
                        target.dispatchTouchEvent(upMotionEvent);
                    } else {
                        View target = item.anchorView;
                        // For an anchor inside an AdapterView, the click goes through
                        // performItemClick with the row's position and the view id, so the list's
                        // item-click listener fires instead.
                        int position = item.listView.getPositionForView(target);
                        item.listView.performItemClick(target, position, target.getId());
                    }
                    Tracker2.trackEvent("internal_android_click", "SpotlightDialog", "Spotlight", 0L);
                    // super.performClick runs this view's own click listener, after the anchor has
                    // handled the tap.
                    return super.performClick();
                }
            }
        }
        // A tap outside every enabled anchor reaches the view's click listener only when
        // click-anywhere-to-dismiss is on; otherwise it is reported as not handled.
        if (clickAnywhereToDismiss) {
            return super.performClick();
        }
        return false;
    }

    /**
     * Recolors the overlay instead of setting a view background, so the holes and SRC_OUT behavior
     * are kept.
     */
    @Override
    public void setBackgroundColor(int color) {
        overlayPaint.setColor(color);
    }

    public void setClickAnyWhereToDismiss(boolean clickAnyWhereToDismiss) {
        this.clickAnywhereToDismiss = clickAnyWhereToDismiss;
    }

    public void setDrawOutline(boolean drawOutline) {
        this.drawOutline = drawOutline;
    }


    /**
     * Re-running applyDefaults on each item resets its padding to 0 and centerOnAnchor to true. It
     * also retries anchor lookup now that the dialog, and so its fragment, can be reached.
     */
    public void setSpotlightDialog(SpotlightDialog spotlightDialog) {
        this.spotlightDialog = spotlightDialog;
        for (SpotlightItem item : items) {
            item.applyDefaults();
        }
        postInvalidate();
    }

    /**
     * One highlighted target: the anchor's id and view, the drawable that becomes the hole, an
     * optional AdapterView for row clicks, padding, and the state of the anchor lookup.
     */
    public static class SpotlightItem {

        protected boolean enabled = true;
        protected SpotlightView spotlightView;
        protected AdapterView listView;
        protected Drawable drawable;
        protected Activity activity;
        protected View anchorView;
        protected int anchorId;
        protected int padLeft = 0;
        protected int padTop = 0;
        protected int padRight = 0;
        protected int padBottom = 0;
        protected boolean centerOnAnchor = true;
        /**
         * Registered at most once, when the first lookup fails; removed in onAnchorFound.
         */
        protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        protected boolean anchorFound;
        /**
         * Runs the chain of AnchorPollTasks; it is cancelled once the anchor is found.
         */
        protected Timer showTimer;
        /**
         * Start time for the anchorTimeoutMs timeout in AnchorPollTask.
         */
        protected long createdAt;

        /**
         * Looks up the anchor by id and highlights it with an oval hole.
         */
        public SpotlightItem(Activity activity, int anchorId) {
            this(activity, null, new ShapeDrawable(new OvalShape()), null, anchorId);
        }

        public SpotlightItem(Activity activity, View anchorView, Drawable drawable, AdapterView listView, int anchorId) {
            this.activity = activity;
            this.anchorView = anchorView;
            this.anchorId = anchorId;
            this.drawable = drawable;
            this.listView = listView;
            this.createdAt = System.currentTimeMillis();
            // The lookup starts right away. spotlightView is still null here, so findAnchorView
            // cannot use the dialog's fragment yet.
            applyDefaults();
        }

        /**
         * Search order: the known anchor if it is ready, then the activity when it is an
         * EvernoteFragmentActivity, then the dialog fragment's activity and root view, and finally
         * the activity again. It returns null if none of them has the id.
         */
        protected View findAnchorView(final int anchorId) {
            // If the anchor view is already known and laid out, use it.
            if (anchorView != null && isAnchorReady()) {
                return anchorView;
            }
            // Within an EvernoteFragmentActivity, look the anchor up in the activity first.
            View res = null;
            if (activity instanceof EvernoteFragmentActivity) {
                res = activity.findViewById(anchorId);
                if (res != null) {
                    return res;
                }
            }
            // Next try the activity and the view of the fragment the dialog was invoked against.
            if (spotlightView != null) {
                Fragment fragment = spotlightView.spotlightDialog.fragment;
                if (fragment instanceof EvernoteFragment) {
                    // Assumes that an EvernoteFragment's mActivity is an EvernoteFragmentActivity.
                    EvernoteFragmentActivity frag = (EvernoteFragmentActivity) ((EvernoteFragment) fragment).mActivity;
                    res = frag != null ? frag.findViewById(anchorId) : null;
                    if (res != null) {
                        return res;
                    }
                    // getView() can be null when the fragment has no view; the exception is logged
                    // and the search moves on to the activity.
                    try {
                        Fragment f = spotlightView.spotlightDialog.fragment;
                        res = f.getView().findViewById(anchorId);
                    } catch (Exception e) {
                        LOGGER.error("Exception while finding view in fragment", e);
                    }
                }
            }
            if (res != null) {
                return res;
            }
            // Finally, fall back to searching the activity.
            return activity.findViewById(anchorId);
        }

        /**
         * A one-shot poll. Each retry schedules a fresh task on showTimer, because a TimerTask
         * instance cannot be scheduled twice.
         */
        protected class AnchorPollTask extends TimerTask {

            @Override
            public void run() {

                LOGGER.debug("TimerTask run", null);
                // While the item is not attached to a SpotlightView yet, keep polling
                // until the timeout is reached.
                if ((spotlightView == null) && (((System.currentTimeMillis() - anchorTimeoutMs) < createdAt))) {
                    showTimer.schedule(new AnchorPollTask(), anchorPollDelayMs);
                    return;
                }

                cancel();

                // Give up if the activity is gone.
                if (activity == null || activity.isFinishing()) {
                    cancel();
                    return;
                }

                // Give up if the fragment we were invoked against is gone
                if ((spotlightView != null) && (spotlightView.spotlightDialog != null)) {
                    if (spotlightView.spotlightDialog.fragment != null) {
                        if (spotlightView.spotlightDialog.fragment.isDetached()) {
                            cancel();
                            return;
                        }
                    }
                }

                // Once the timeout has passed (more than 10000 ms after createdAt), the dialog is
                // dismissed instead of waiting for the anchor any longer.
                if ((System.currentTimeMillis() - anchorTimeoutMs) > createdAt) {
                    if (spotlightView != null) {
                        if (spotlightView.spotlightDialog != null) {
                            spotlightView.spotlightDialog.dismiss();
                        }
                    }
                } else {

                    // Looking up the anchor view touches the view hierarchy, so do it on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LOGGER.debug("TimerTask UI Runnable run", null);

                            // Give up if the activity is gone.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            // Give up if the fragment we were invoked against is gone
                            if (spotlightView.spotlightDialog != null) {
                                if (spotlightView.spotlightDialog.fragment != null) {
                                    if (spotlightView.spotlightDialog.fragment.isDetached()) {
                                        return;
                                    }
                                }
                            }

                            // A miss here reschedules another poll; a hit stops the timer through
                            // onAnchorFound.
                            anchorView = findAnchorView(anchorId);
                            if (isAnchorReady()) {
                                onAnchorFound();
                            } else {
                                showTimer.schedule(new AnchorPollTask(), anchorPollDelayMs);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Called once the anchor is laid out. It stops the poll timer, removes the layout
         * listener, and lets the dialog show and refresh. It sets anchorFound last; refreshItems
         * reads this flag.
         */
        protected void onAnchorFound() {
            LOGGER.debug("foundAnchorViewOnScreen", null);
            if (showTimer != null) {
                showTimer.cancel();
            }
            if (layoutListener != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    ViewTreeObserver observer = window.getDecorView().getViewTreeObserver();
                    int sdkVersion = android.os.Build.VERSION.SDK_INT;
                    observer.removeOnGlobalLayoutListener(layoutListener);
                }
            }
            if (spotlightView != null && spotlightView.spotlightDialog != null) {
                spotlightView.spotlightDialog.spotlightReady();
                spotlightView.spotlightDialog.refresh();
            }
            anchorFound = true;
        }

        /**
         * @return the bounds of the anchor view within the activity
         */
        public Rect getAnchorBounds() {

            if (activity == null) {
                LOGGER.info("Activity not set.", null);
                return null;
            } else if (anchorView == null) {
                LOGGER.error("SpotlightView.mView is null", null);
                return null;
            }

            int[] loc = new int[2];
            anchorView.getLocationOnScreen(loc);

            Rect rectgle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

            boolean hasStatusBar = rectgle.top != 0;
            Rect viewBounds;
            if (hasStatusBar) {
                int n = getStatusBarHeight(activity);
                viewBounds = new Rect(loc[0], loc[1] - n, loc[0] + anchorView.getWidth(), loc[1] + anchorView.getHeight() - n);
            } else {
                viewBounds = new Rect(loc[0], loc[1], loc[0] + anchorView.getWidth(), loc[1] + anchorView.getHeight());
            }

            return viewBounds;
        }

        /**
         * No padding, with the drawable centered on the anchor. This also restarts the anchor
         * lookup through configure.
         */
        protected void applyDefaults() {
            configure(0, 0, 0, 0, true);
        }

        /**
         * Set the drawing parameters for this item and applies them to the view hierarchy
         *
         * @param padLeft        padding to apply to the left side of the anchor view
         * @param padTop         padding to apply to the top of the anchor view
         * @param padRight       padding to apply to the right side of the anchor view
         * @param padBottom      padding to apply to the bottom of the anchor view
         * @param centerOnAnchor should the drawable be centered on the anchor view
         */
        public void configure(int padLeft, int padTop, int padRight, int padBottom, boolean centerOnAnchor) {
            this.padLeft = padLeft;
            this.padTop = padTop;
            this.padRight = padRight;
            this.padBottom = padBottom;
            this.centerOnAnchor = centerOnAnchor;
            if (!isAnchorReady()) {
                Window window = activity.getWindow();
                if (window != null) {
                    anchorView = findAnchorView(anchorId);
                    if (!isAnchorReady()) {
                        // The anchor is not on screen yet: wait for layout passes and
                        // poll with a timer in case it never appears
                        if (layoutListener == null) {
                            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                                    layoutListener = new SpotlightLayoutListener(this, anchorId, window));
                            showTimer = new Timer();
                            showTimer.schedule(new AnchorPollTask(), anchorPollDelayMs);
                        }
                    } else {
                        onAnchorFound();
                    }
                } else {
                    LOGGER.error("NO WINDOW", null);
                }
            } else {
                onAnchorFound();
            }
        }

        /**
         * Ready means the anchor has a positive measured width and a screen location other than
         * (0,0). An anchor placed exactly at the screen origin therefore counts as not laid out.
         */
        public boolean isAnchorReady() {
            if (activity == null) {
                LOGGER.info("Activity not set.", null);
                return false;
            } else if (anchorView == null) {
                LOGGER.error("SpotlightView.mView is null", null);
                return false;
            }

            // Check the measured width. If it is zero, the child
            // has not been laid out yet, so we need to wait some more
            if (anchorView.getMeasuredWidth() <= 0) {
                return false;
            }

            int[] loc = new int[2];
            anchorView.getLocationOnScreen(loc);

            // again, if the location is zero, it is not laid out yet, go around again
            return loc[0] != 0 || loc[1] != 0;
        }

        /**
         * Update the bounds of the drawable to reflect the view anchor's current position
         */
        protected void updateBounds() {
            if (anchorView == null) {
                LOGGER.error("SpotlightView.mView is null", null);
                return;
            }
            if (drawable == null) {
                LOGGER.error("SpotlightView.mDrawable is null", null);
                return;
            }

            Rect viewBounds = getAnchorBounds();

            if (viewBounds == null) {
                LOGGER.error("viewBounds is null", null);
                return;
            }

            if (centerOnAnchor) {
                int anchorWidth = anchorView.getWidth();
                int anchorHeight = anchorView.getHeight();
                int radius = (int) ((float) Math.sqrt(anchorWidth * anchorWidth + anchorHeight * anchorHeight) / 2f);
                int dl = radius + padLeft;
                int dt = radius + padTop;
                int dr = radius + padRight;
                int db = radius + padBottom;
                drawable.setBounds(viewBounds.centerX() - dl, viewBounds.centerY() - dt, viewBounds.centerX() + dr, viewBounds.centerY() + db);
            } else {
                drawable.setBounds(viewBounds.left - padLeft, viewBounds.top - padTop, viewBounds.right + padRight, viewBounds.bottom + padBottom);
            }

            if (spotlightView != null) {
                spotlightView.invalidate();
                spotlightView.requestLayout();
            }
        }

        /**
         * Disabled items are still drawn, but performClick ignores taps on them.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
