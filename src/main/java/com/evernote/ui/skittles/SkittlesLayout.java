/*
 * A RelativeLayout for the skittles that passes long presses to an item click listener unless
 * touch is disabled. Every constructor runs init after its super call, which binds a main-thread
 * handler, installs a touch listener, keeps an interpolator and creates show and hide runnables
 * that hold the layout only weakly. Attaching the layout to a window throws IllegalStateException
 * in debug builds and only logs a warning in other builds.
 */
package com.evernote.ui.skittles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.animation.BezierInterpolator;
import com.evernote.Evernote;
import com.evernote.util.Global2;
import com.evernote.util.SystemServices;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.lang.ref.WeakReference;

public class SkittlesLayout extends RelativeLayout {

    protected static final Logger2 LOGGER = Logger2.forClass(SkittlesLayout.class);

    private Context context;
    private Handler handler;

    protected boolean touchDisabled;
    protected BezierInterpolator interpolator;

    /**
     * May be null; onLongPress checks for it before calling.
     */
    protected Skittle.ItemClickListener itemClickListener;

    /**
     * Both runnables wrap the layout in a WeakReference, so holding a runnable alone does not keep
     * the view from being collected.
     */
    private Runnable showTask;
    private Runnable hideTask;

    public SkittlesLayout(Context context) {
        super(context);
        init(context);
    }

    public SkittlesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkittlesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * onLongPress reads touchDisabled and itemClickListener when the press fires, so changing
     * either takes effect on the next gesture.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            if (!touchDisabled && itemClickListener != null) {
                itemClickListener.onLongClick();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Item.iconOf(null);
            throw null;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view == SkittlesLayout.this && event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            }
            return false;
        }
    };

    /**
     * Empty override: calls to setPressed leave the pressed state unchanged.
     */
    @Override
    public void setPressed(boolean pressed) {

    }

    private void init(Context context) {


        this.context = context;
        // Bound to the main looper whatever thread builds the view.
        this.handler = new Handler(Looper.getMainLooper());

        new GestureDetector(Evernote.getAppContext(), gestureListener);

        setOnTouchListener(touchListener);

        DisplayMetrics metrics = new DisplayMetrics();
        SystemServices.getWindowManager(this.context).getDefaultDisplay().getMetrics(metrics);
        metrics = new DisplayMetrics();
        SystemServices.getWindowManager(this.context).getDefaultDisplay().getMetrics(metrics);
        float marginBottom = getResources().getDimension(R.dimen.material_note_bg_margin_bottom);
        float marginRight = getResources().getDimension(R.dimen.material_note_bg_margin_right);
        // Landscape replaces both margins with the _horiz dimension values.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            marginBottom = getResources().getDimension(R.dimen.material_note_bg_margin_bottom_horiz);
            marginRight = getResources().getDimension(R.dimen.material_note_bg_margin_right_horiz);
        }
        Math.sqrt(Math.pow(metrics.widthPixels - marginRight, 2) +
                Math.pow(metrics.heightPixels - marginBottom, 2));

        getResources().getDimension(R.dimen.material_note_bg_width);

        TabletDetector.isTablet();
        new BezierInterpolator(0f, 0f, 1f, 1f).setUpdateListener(animationListener);
        new BezierInterpolator(.41f, .09f, .13f, .92f);
        // The only interpolator kept in a field; it is protected so subclasses can use it.
        interpolator = new BezierInterpolator(.25f, .1f, .25f, 1f);

        // The hide task is a WeakLayoutTask and the show task a WeakLayoutRunnable.
        hideTask = new SkittlesLayout.WeakLayoutTask(new WeakReference<>(this));
        showTask = new SkittlesLayout.WeakLayoutRunnable(new WeakReference<>(this));

    }

    private BezierInterpolator.UpdateListener animationListener = new BezierInterpolator.UpdateListener() {
        @Override
        public void onUpdate() {

        }
    };

    @Override
    protected void onAttachedToWindow() {
        // super runs first so the framework's attach handling finishes before the debug check
        // throws.
        super.onAttachedToWindow();
        if (Global2.features().isDebug()) {
            throw new IllegalStateException("Please call configureItems() to designate which items to display");
        } else {
            LOGGER.warn("onAttachedToWindow - please call configureItems() to designate which items to display", null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public void setBackgroundAnimationHidden(boolean hidden) {

    }

    public void setItemClickListener(Skittle.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTouchDisabled(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    /**
     * run only reads the reference, which yields null once the layout has been collected.
     */
    private static class WeakLayoutRunnable implements Runnable {
        WeakReference<SkittlesLayout> layoutRef;

        WeakLayoutRunnable(WeakReference<SkittlesLayout> layoutRef) {
            this.layoutRef = layoutRef;
        }

        @Override
        public void run() {
            SkittlesLayout layout = layoutRef.get();
        }


    }

    /**
     * Same weak-reference shape as WeakLayoutRunnable, stored as the hide task.
     */
    private static class WeakLayoutTask implements Runnable {
        WeakReference<SkittlesLayout> layoutRef;

        WeakLayoutTask(WeakReference<SkittlesLayout> layoutRef) {
            this.layoutRef = layoutRef;
        }

        @Override
        public void run() {
            SkittlesLayout layout = layoutRef.get();
        }


    }

    public static class Item {
        static ImageView iconOf(Item item) {
            throw null;
        }
    }
}
