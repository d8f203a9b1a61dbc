/*
 * Shows the PIN lock screen over activities and tracks which activities are started. onCreate
 * binds a handler to one activity, and the other callbacks are meant to follow that activity's
 * matching lifecycle steps. The list of started activity names, the unlocked flag and the relock
 * timer are static, so every handler shares them. onStart launches the lock screen unless the lock
 * is off, or unless the shared list is already non-empty and unlocked. onStop removes the name
 * and, once the list is empty, relocks either at once or after the stored bonus time. A local
 * failed-passcode broadcast finishes the bound activity.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.StringUtils;

import io.reactivex.disposables.Disposable;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

public class PinLockHandler extends BroadcastReceiver {
    protected static final Logger2 LOGGER;
    public static final boolean DEBUG;
    /**
     * Names of activities between onStart and onStop, shared by all handlers. Duplicates are
     * allowed, and each onStop removes one occurrence.
     */
    private static List<String> sActiveActivitiesList;
    /**
     * When true and the list is non-empty, onStart adds the activity without showing the lock.
     * unlockCurrentActivityList sets it; onStop or its timer clears it.
     */
    private static boolean sCurrentActivityListIsUnlocked;
    /**
     * Pending relock timer from onStop. The next onStart disposes it so the unlocked flag keeps
     * its value.
     */
    private static Disposable sCurrentActivityListIsUnlockedDisposable;
    public static final String ACTION_USER_FAILED_PASSCODE = "com.obnevio.action.USER_FAILED_PASSCODE";
    protected LockedActivityHider mLockedActivityHider;
    protected Activity mActivity;

    public PinLockHandler() {
    }

    public static void hideKeyboardOnPause(Activity activity) {
        // Passes false for both flags, so the check still honours the timeout window but leaves
        // any stored bonus in place.
        if (PinLockHelper.isEnabled("PinLockHandler/onPause", false, false)) {
            try {
                KeyboardUtils.hideKeyboardWithToken(activity, activity.getWindow().getDecorView().getWindowToken(), 2);
            } catch (Exception e) {
                LOGGER.error("hideKeyboard - exception thrown: ", e);
            }
        }
    }

    private static void logd(String content) {
        if (DEBUG) {
            LOGGER.debug(content, (Throwable) null);
        }

    }

    public static void unlockCurrentActivityList() {
        sCurrentActivityListIsUnlocked = true;
        logd("unlockCurrentActivityList - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        logd("onActivityResult:" + requestCode + ", " + resultCode + " " + data);
        // 33200 is the request code used when launching the PIN lock screen
        if (requestCode != 33200) {
            return false;
        } else {
            logd("onActivityResult requestCode is PIN_LOCK_ACTIVITY_REQUEST_CODE");
            // 0 is Activity.RESULT_CANCELED. Leaving the lock screen without unlocking finishes
            // the guarded activity; any other result lifts the blackout view instead.
            if (resultCode == 0) {
                logd("onActivityResult resultCode is RESULT_CANCELED");
                this.mActivity.finish();
            } else {
                logd("onActivityResult resultCode is NOT RESULT_CANCELED -- mLockedActivityHider = " + this.mLockedActivityHider);
                if (this.mLockedActivityHider != null) {
                    this.mLockedActivityHider.removeBlackoutView();
                }
            }

            // Returns true to tell the caller that the result belonged to the lock screen and was
            // handled here.
            return true;
        }
    }

    public void onCreate(Activity activity) {
        this.mActivity = activity;
        this.mLockedActivityHider = new LockedActivityHider(activity);
        // Registered with the local broadcast manager, so only broadcasts sent within this app
        // reach onReceive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter("com.obnevio.action.USER_FAILED_PASSCODE"));
    }

    public void onDestroy(Activity activity) {
        try {
            // Any throwable is logged and swallowed so mActivity is still cleared afterwards,
            // which turns a late broadcast into a no-op in onReceive.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        } catch (Throwable e) {
            LOGGER.error(e, null);
        }

        this.mActivity = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.obnevio.action.USER_FAILED_PASSCODE".equals(action) && this.mActivity != null) {
                this.mActivity.finish();
            }
        }

    }

    public void onStart(Activity activity) {
        // The activity's local class name is its key in the shared list, so the matching onStop
        // must pass the same name.
        this.onStart(activity, activity.getLocalClassName(), false);
    }

    public void onStop(Activity activity) {
        this.onStop(activity.getLocalClassName(), false);
    }

    public void onStart(Context context, String activityName, boolean cameraProcess) {
        logd("onStart - sActiveActivitiesList size before adding " + activityName + " = " + sActiveActivitiesList.size() + ", cameraProcess = " + cameraProcess);
        logd("onStart - sActiveActivitiesList contains: " + StringUtils.joinListWithSeparator(sActiveActivitiesList, ", "));
        logd("onStart - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked + ", disposable is " + sCurrentActivityListIsUnlockedDisposable);
        // A new start cancels a relock timer left by onStop, so the unlocked flag is not cleared
        // behind it.
        if (sCurrentActivityListIsUnlockedDisposable != null) {
            sCurrentActivityListIsUnlockedDisposable.dispose();
            sCurrentActivityListIsUnlockedDisposable = null;
        }

        // With the lock feature on, this overload also wipes any stored bonus after reading it.
        if (PinLockHelper.isEnabled("PinLockHandler/onStart")) {
            // Skipping the lock needs both another started activity and the unlocked flag. An
            // empty list always reaches the lock path, for example when the first activity starts
            // after all the others stopped.
            if (!sActiveActivitiesList.isEmpty() && sCurrentActivityListIsUnlocked) {
                logd("onStart() - sActiveActivitiesList is not empty; adding current activity to set and aborting");
                sActiveActivitiesList.add(activityName);
                logd("onStart - sActiveActivitiesList size after abort flow = " + sActiveActivitiesList.size());
                logd("onStart - sActiveActivitiesList contains: " + StringUtils.joinListWithSeparator(sActiveActivitiesList, ", "));
                return;
            }

            if (this.mLockedActivityHider != null) {
                logd("about to launch pin lock, so adding black out view");
                // The blackout covers the activity until onActivityResult or onStop removes it.
                this.mLockedActivityHider.addBlackoutView();
            }

            PinLockActivity.launch(context, activityName, cameraProcess);
        }

        // Reached on both the lock path and the no-lock path, so the name is recorded even while
        // the lock screen is pending.
        sActiveActivitiesList.add(activityName);
        logd("onStart - sActiveActivitiesList size after doing things = " + sActiveActivitiesList.size());
        logd("onStart - sActiveActivitiesList contains: " + StringUtils.joinListWithSeparator(sActiveActivitiesList, ", "));
    }

    public void onStop(String activityName, boolean cameraProcess) {
        logd("onStop - activity name = " + activityName + ", cameraProcess = " + cameraProcess);
        // List.remove(Object) drops the first equal name; a name that is not in the list leaves it
        // unchanged.
        sActiveActivitiesList.remove(activityName);
        logd("onStop - sActiveActivitiesList size = " + sActiveActivitiesList.size());
        logd("onStop - sActiveActivitiesList now contains: " + StringUtils.joinListWithSeparator(sActiveActivitiesList, ", "));
        // The stored bonus also serves as the time the list stays unlocked after the last activity
        // stops.
        long pinLockGracePeriod = PinLockHelper.getGracePeriod();
        logd("onStop - grace period is: " + pinLockGracePeriod);
        if (sActiveActivitiesList.isEmpty()) {
            // Example: with a 30000 ms bonus, the flag is cleared 30 s after the last stop unless
            // an onStart disposes the timer first; with a bonus of 0 or less it is cleared at
            // once.
            if (pinLockGracePeriod <= 0L) {
                sCurrentActivityListIsUnlocked = false;
            } else {
                // Keep the activity list unlocked until the grace period runs out
                sCurrentActivityListIsUnlockedDisposable = Observable.timer(pinLockGracePeriod, TimeUnit.MILLISECONDS).take(1L).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Delivered on the main thread through observeOn; clearing the disposable
                        // marks that no timer is pending.
                        PinLockHandler.sCurrentActivityListIsUnlocked = false;
                        PinLockHandler.sCurrentActivityListIsUnlockedDisposable = null;
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            }
        }

        logd("onStop - sCurrentActivityListIsUnlocked is: " + sCurrentActivityListIsUnlocked);
        logd("onStop - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked);
        if (this.mLockedActivityHider != null) {
            // The blackout is removed on every stop, whether or not the list became empty.
            this.mLockedActivityHider.removeBlackoutView();
        }

    }

    static {
        LOGGER = Logger2.getLogger(PinLockHandler.class);
        DEBUG = !Evernote.isPublicBuild();
        // Created once when the class loads and shared by every handler instance.
        sActiveActivitiesList = new ArrayList();
        sCurrentActivityListIsUnlocked = false;
    }
}
