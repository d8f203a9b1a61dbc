package com.evernote.ui.pinlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * Covers a locked activity with a black view that swallows touches, so content is neither seen nor
 * used while the PIN lock is up.
 */
public class LockedActivityHider {
    protected static final Logger2 LOGGER = Logger2.getLogger(LockedActivityHider.class);

    protected View mBlackoutView;
    protected ViewGroup mViewRoot;

    protected Activity mActivity;

    public LockedActivityHider(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Adds a black view over the application.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addBlackoutView() {
        try {
            this.mViewRoot = (ViewGroup) this.mActivity.getWindow().getDecorView();
            // Inflating with attachToRoot false lets the view be added explicitly below.
            // bringToFront keeps it above any existing children.
            this.mBlackoutView = this.mActivity.getLayoutInflater().inflate(R.layout.pinlock_blackout, mViewRoot, false);

            this.mBlackoutView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Return true to ignore touch events.
                    return true;
                }
            });
            this.mViewRoot.addView(this.mBlackoutView);
            this.mBlackoutView.bringToFront();
        } catch (Throwable t) {
            // Never allow the overlay to possibly stop the PIN lock from working because
            // of an exception.
            LOGGER.error(t, null);
        }
    }

    /**
     * Removes the black view over the application.
     */
    public void removeBlackoutView() {
        // This is a no-op if addBlackoutView never succeeded. Calling it again is harmless,
        // because removing a view that is no longer attached does nothing.
        if (this.mBlackoutView != null && this.mViewRoot != null) {
            this.mViewRoot.removeView(this.mBlackoutView);
        }
    }
}
