/*
 * Follows every activity's lifecycle to track the current activity, spot activities that misbehave
 * while waiting for a permission result, and forward a stored result to fragments. Activities are
 * identified only by hashCode. markWaiting adds an entry set to false and a pause flips it to
 * true. A leak is reported when a resume still finds true, or when a finishing activity with an
 * entry stops or is destroyed; reporting clears all entries and refreshes the manager's
 * permissions. A waiting activity's hash is saved in its instance state so the recreated activity
 * can be handed to the manager.
 */
package com.evernote.android.permission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import logging.Logger2;

/**
 * Tracks activities waiting for a permission result, reports leaks of such
 * activities and delivers pending permission results to the fragments of the
 * resumed activity.
 */
final class PermissionLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds a permission result until its activity resumes; requestCode stores the activity's
     * hashCode, not a request code.
     */
    private static final class PendingRequest {
        private final int requestCode;
        private final String[] permissions;
        private final int[] grantResults;

        PendingRequest(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }

    /**
     * Keys are activity hash codes; the value turns true once the activity has paused while
     * waiting.
     */
    private final SparseBooleanArray waitingActivities;
    private final PermissionManager manager;
    private final Handler handler;
    private Activity currentActivity;
    private PendingRequest pendingRequest;

    public PermissionLifecycleCallbacks(PermissionManager manager) {
        this.manager = manager;
        // Posting to the main looper defers result delivery until after onActivityResumed returns.
        this.handler = new Handler(Looper.getMainLooper());
        this.waitingActivities = new SparseBooleanArray();
    }

    private boolean isWaitingForPermission(Activity activity) {
        return waitingActivities.indexOfKey(activity.hashCode()) >= 0;
    }

    /**
     * Walks the fragment tree depth first, so each added fragment's children receive the result
     * before the fragment itself. A null manager or an empty fragment list ends the walk.
     */
    private void dispatchPermissionResult(
        FragmentManager fragmentManager,
        int requestCode,
        @NonNull String[] permissions,
        @NonNull int[] grantResults
    ) {
        if (fragmentManager == null) {
            return;
        }

        //apply to the same method on all child fragments
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    dispatchPermissionResult(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    private void reportLeak(Activity activity, String message){
        Logger2.log("Leak detected " + activity.getClass().getName() + ", " + message);

        //avoid further leaks of this activity and cleanup bad state
        waitingActivities.clear();
        manager.refreshPermissions(activity);
    }

    //
    // API
    //

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Remove a registered request code.
     */
    public void clearWaitingRequest(int requestCode) {
        waitingActivities.delete(requestCode);
    }

    public void clearActivity(@NonNull Activity activity) {
        int id = activity.hashCode();
        waitingActivities.delete(id);
    }

    public void startPendingRequest(Activity requestActivity, String[] permissions, int[] results) {
        if (requestActivity instanceof FragmentActivity) {
            // Only the hash code of the activity is kept, not the activity itself
            pendingRequest = new PendingRequest(requestActivity.hashCode(), permissions, results);
        }
    }

    //
    // Lifecycle
    //

    /**
     * Mark an activity as waiting for a permission. Needed for tracking a possible leak.
     *
     * @param activity The waiting activity.
     */
    public void markWaiting(@NonNull Activity activity) {
        waitingActivities.put(activity.hashCode(), false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;

        if (savedInstanceState != null) {
            // The saved hash belongs to the previous instance. -1 means nothing was saved, and
            // only positive values hand the new activity to the manager.
            int waitingActivity = savedInstanceState.getInt("KEY_PERMISSION_ACTIVITY", -1);
            if (waitingActivity > 0) {
                manager.replaceActivity(activity, waitingActivity, null);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when it points at this activity, so a newer current
        // activity is kept.
        if (activity == currentActivity) {
            currentActivity = null;
        }

        if (isWaitingForPermission(activity) && activity.isFinishing()) {
            reportLeak(activity, "ensure that that you don't finish a activity which is " +
                        "waiting for a permission");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        int id = activity.hashCode();
        if (isWaitingForPermission(activity)) {
            waitingActivities.put(id, true);
        }
    }

    @Override
    public void onActivityResumed(final Activity resumedActivity) {
        currentActivity = resumedActivity;

        // A true entry means the activity paused and resumed while still marked as waiting, with
        // nothing removing the entry in between.
        if (waitingActivities.get(resumedActivity.hashCode(), false)) {
            reportLeak(resumedActivity, "ensure that you call PermissionManager#onRequestPermissionsResult()");
        }

        // Matches by the hash stored in startPendingRequest. The runnable reads pendingRequest
        // when it runs, then clears it, and dispatches with the fixed request code 29.
        if (pendingRequest != null && pendingRequest.requestCode == resumedActivity.hashCode()) {
            // Dispatch the pending result later on the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (resumedActivity instanceof FragmentActivity) {
                        dispatchPermissionResult(((FragmentActivity) resumedActivity).getSupportFragmentManager(),
                                29, pendingRequest.permissions, pendingRequest.grantResults);
                    }
                    pendingRequest = null;
                }
            });
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (isWaitingForPermission(activity)) {
            outState.putInt("KEY_PERMISSION_ACTIVITY", activity.hashCode());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Same leak rule as onActivityDestroyed. Because reportLeak clears every entry, the
        // destroy callback does not report the activity again unless it is marked waiting again.
        if (isWaitingForPermission(activity) && activity.isFinishing()) {
            reportLeak(activity, "ensure that that you don't finish a activity which is " +
                        "waiting for a permission");
        }
    }
}
