/*
 * Base activity that attaches a PinLockHandler to the lifecycle callbacks and tracks whether the
 * activity is between onStart and onStop. Subclasses opt out of the lock by overriding
 * isPinLockable(). Every stop, lockable or not, refreshes the app's last-active time. Launch
 * overrides catch any exception from starting an activity and show a no-activity-found toast,
 * while the Unsafely variants let it propagate.
 */
package com.evernote.ui.pinlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.ui.BetterActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class LockableActivity extends com.evernote.ui.BetterFragmentActivity {

	protected static final Logger2 LOGGER = Logger2.getLogger(LockableActivity.class);

    /**
     * Set to true in onStart and false in onStop after super.onStop; read through
     * isActivityStarted().
     */
    protected boolean mActivityIsStarted = false;

    private PinLockHandler mPinLockHandler = new PinLockHandler();

    public boolean isActivityStarted()
    {
        return this.mActivityIsStarted;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LOGGER.debug("onActivityResult()", null);
        // The handler gets the first look at each result; only results it does not consume (it
        // returns false) reach super.
        if (mPinLockHandler == null || !mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is created, started, stopped and destroyed only when isPinLockable() is
        // true, so a subclass returning false never locks.
        if (this.isPinLockable()) {
            this.mPinLockHandler.onCreate(this);
        }
	}

	@Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (this.isPinLockable()) {
            this.mPinLockHandler.onDestroy(this);
        }
    }

    @Override
    protected void onPause()
    {
        // The keyboard is hidden before super.onPause runs.
        PinLockHandler.hideKeyboardOnPause(this);

        super.onPause();
    }

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// TODO Save state here to retain across rotations
		return new Object();
	}

    @Override
	protected void onStart() {

		LOGGER.debug("onStart()", null);

        // A non-lockable activity instead wipes any stored grace period, so leaving through it
        // does not carry a grace period into another screen.
        if (this.isPinLockable()) {
            this.mPinLockHandler.onStart(this);
        } else {
            // The activity is not pin lockable, so remove any stored
            // grace period value that may exist.
            PinLockHelper.wipeGracePeriodIfExists();
        }

        // Reset to false in onStop().
        this.mActivityIsStarted = true;

		super.onStart();
	}

	@Override
	protected void onStop() {

        if (this.isPinLockable()) {
            this.mPinLockHandler.onStop(this);
        }

        super.onStop();

        this.mActivityIsStarted = false;

        // Runs after every stop, including activities that are not lockable.
        PinLockHelper.refreshTimeAppLastActive(this);
    }

	@Override
	public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showResourceAtGravity(R.string.no_activity_found, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtils.showResourceAtGravity(R.string.no_activity_found, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
	}

    /**
     * Calls super directly, bypassing this class's override, so a launch failure throws to the
     * caller instead of showing a toast.
     */
    public void startActivityForResultUnsafely(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public void startActivityUnsafely(Intent intent) {
        super.startActivity(intent);
    }

	/**
	 * True if this activity should use the pin lock.  False if this activity
     * does not have specific functions related to entering a pin.
	 */
    public boolean isPinLockable() {
		return true;
	}
}
