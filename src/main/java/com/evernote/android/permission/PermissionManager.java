/*
 * Coordinates Android runtime permission requests. A worker thread asks through
 * requestPermissionInActivity and blocks on a latch keyed by permission and activity, while a
 * background PermissionRequester batches every pending permission into one platform request. When
 * the activity forwards its result to onRequestPermissionsResult, the status is stored, the latch
 * is counted down and listeners are notified. The latches, results, listeners and pending lists
 * are each guarded by synchronizing on the collection itself. create() must run before get(), and
 * the activity must forward its permission results for any waiter to wake.
 */
package com.evernote.android.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import logging.Logger2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton; it holds only the application context, so it outlives individual
 * activities.
 */
public final class PermissionManager {

    /**
     * Callbacks run on the requesting worker thread for onPermissionRequested and on the thread
     * delivering results for onPermissionResult.
     */
    public interface PermissionListener {
        void onPermissionRequested(@NonNull Permission permission);

        void onPermissionResult(@NonNull Permission permission, @NonNull PermissionStatus status);
    }

    /**
     * EXPLAIN means not granted while the platform asks for a rationale; NOT_REQUESTED is produced
     * only by resultFor, when none of a permission's strings appear in the result arrays.
     */
    public enum PermissionStatus {
        GRANTED, DENIED, EXPLAIN, NOT_REQUESTED
    }

    // request code used for the permission requests of this manager
    private static final int REQUEST_CODE = 0x001D;

    /**
     * Volatile so the double-checked locking in create() and get() sees a fully built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PermissionManager instance;

    private final Context context;
    private final ExecutorService executor;
    private final SharedPreferences prefs;
    private final PermissionLifecycleCallbacks activityTracker;

    /**
     * One latch per in-flight request; a key's presence means a request is already running and
     * later callers for the same key just wait on it.
     */
    private final Map<PermissionKey, CountDownLatch> latches;
    /**
     * Written by onRequestPermissionsResult before the latch is released and removed by the
     * waiting thread, so each stored status is consumed once.
     */
    private final Map<Permission, PermissionStatus> results;
    private final List<PermissionListener> listeners;
    /**
     * Permissions gathered for the next batched request; an empty list means no
     * PermissionRequester is scheduled yet.
     */
    private final List<Permission> pendingPermissions;

    private PermissionManager(@NonNull Application application) {
        this.context = application.getApplicationContext();
        this.executor = Executors.newCachedThreadPool();
        new Handler(Looper.getMainLooper());
        this.prefs = context.getSharedPreferences("permission_manager", Context.MODE_PRIVATE);
        this.activityTracker = new PermissionLifecycleCallbacks(this);
        // The tracker supplies the current activity that requests are shown in and that rationale
        // checks use.
        application.registerActivityLifecycleCallbacks(activityTracker);

        latches = new HashMap<>();
        results = new EnumMap<>(Permission.class);
        listeners = new ArrayList<>();
        pendingPermissions = new ArrayList<>(Permission.values().length);
    }

    /**
     * Only the first call builds the instance; later calls return it unchanged, whatever
     * application they pass.
     */
    public static PermissionManager create(@NonNull Application application) {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager(application);
                }
            }
        }

        return instance;
    }

    /**
     * Throws until create has run at least once.
     */
    public static PermissionManager get() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    throw new IllegalStateException("you must call create() first");
                }
            }
        }

        return instance;
    }

    public void addListener(@NonNull PermissionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Request a permission and block the current thread until a result is returned
     */
    @NonNull
    @WorkerThread
    public PermissionStatus requestPermission(@NonNull Permission permission) {
        return requestPermissionInActivity(permission, null);
    }

    /**
     * Request a permission and block the current thread until a result is returned
     */
    @NonNull
    @WorkerThread
    public PermissionStatus requestPermissionInActivity(@NonNull Permission permission, @Nullable Activity activity) {
        // The caller waits on a latch until the result comes back, which would freeze the UI if
        // done on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This is a blocking method, do not call on the main thread");
        }

        // When no activity is given, the requester may later switch to a newer foreground activity
        // and move the waiting latches with it.
        boolean findCurrentActivity = activity == null;
        if (findCurrentActivity) {
            activity = activityTracker.getCurrentActivity();
            // One short retry covers the window where an activity is starting but not yet tracked.
            if (activity == null) {
                // no current activity yet, give it a few ms
                SystemClock.sleep(50);
                activity = activityTracker.getCurrentActivity();
            }
        }

        // without an activity nothing can be asked, report the current state
        if (activity == null) {
            Logger2.log("No visible activity");
            // Same fallback as after waiting: granted first, then rationale, otherwise denied.
            return isGranted(permission) ? PermissionStatus.GRANTED
                    : PermissionManager.get().shouldShowRationale(permission)
                    ? PermissionStatus.EXPLAIN
                    : PermissionStatus.DENIED;
        }

        // setup a CountDownLatch to block the requesting thread and wait for a result
        CountDownLatch latch;
        // Concurrent callers asking for the same permission in the same activity share one latch,
        // and only the first of them starts a request.
        final PermissionKey key = PermissionKey.obtain(permission, activity);
        boolean requestExists;
        synchronized (latches) {
            latch = latches.get(key);
            requestExists = latch != null;
            if (!requestExists) {
                latch = new CountDownLatch(1);
                latches.put(key, latch);
            }
        }

        if (!requestExists) {
            // Marks the permission group as asked; isGranted and a granted result clear this flag
            // again.
            prefs.edit().putBoolean(getAskedKey(permission), true).apply();

            // notify any listeners that a permission is being requested
            synchronized (listeners) {
                if (!listeners.isEmpty()) {
                    for (PermissionListener listener : new ArrayList<>(listeners)) {
                        listener.onPermissionRequested(permission);
                    }
                }
            }

            // register the request with the current activity
            activityTracker.markWaiting(activity);

            synchronized (pendingPermissions) {
                // Only the first permission added to an empty list schedules a requester; others
                // added during its 150 ms delay join the same batch. For example, CAMERA and then
                // LOCATION asked 50 ms apart produce one platform dialog request carrying both
                // permission strings.
                if (pendingPermissions.isEmpty()) {
                    executor.execute(new PermissionRequester(activity, findCurrentActivity, null));
                }
                if (!pendingPermissions.contains(permission)) {
                    pendingPermissions.add(permission);
                }
            }

        }

        try {
            // On interruption the error is only logged and the code falls through to read whatever
            // status is available.
            latch.await();
        } catch (InterruptedException e) {
            Logger2.logException(e, "Thread interrupted while waiting for permission result callback");
        }

        synchronized (results) {
            // Removing the entry keeps a later request from reading an old result; if none was
            // stored (for example after an interrupt), the status is worked out from the current
            // grant state.
            PermissionStatus status = results.remove(permission);
            if (status == null) {
                status = isGranted(permission) ? PermissionStatus.GRANTED
                        : PermissionManager.get().shouldShowRationale(permission) ? PermissionStatus.EXPLAIN : PermissionStatus.DENIED;
            }

            key.recycle();
            return status;
        }
    }

    /**
     * Request a permission on a background thread without blocking the caller
     */
    public void requestPermissionAsync(@NonNull Permission permission) {
        executor.execute(new PermissionRequestRunnable(this, permission, null));
    }

    /**
     * Request a permission on a background thread without blocking the caller
     */
    public void requestPermissionAsyncInActivity(@NonNull Permission permission, @Nullable Activity activity) {
        executor.execute(new PermissionRequestRunnable(this, permission, activity));
    }

    /**
     * Builds a result from the current grant state for every permission with a waiting latch and
     * feeds it through the normal result path, so those waiters are released. Values 0 and -1
     * match PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    void refreshPermissions(Activity activity) {
        synchronized (latches) {
            Set<PermissionKey> keys = latches.keySet();
            ArrayList<String> permissions = new ArrayList<>();
            for (PermissionKey key : keys) {
                String[] keyPermissions = key.getPermission().getPermission(context);
                for (String perm : keyPermissions) {
                    permissions.add(perm);
                }
            }
            int[] results = new int[permissions.size()];

            int i = 0;
            for (String permission : permissions) {
                results[i++] = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                    ? 0
                    : -1;
            }

            onRequestPermissionsResult(
                    activity,
                    REQUEST_CODE,
                    permissions.toArray(new String[permissions.size()]),
                    results);
        }
    }

    Context getContext() {
        return context;
    }

    protected final String getAskedKey(Permission permission) {
        // The flag is stored per permission group, so permissions in the same group share one
        // asked flag.
        return permission.getPermissionGroup() + "_asked";
    }

    public boolean hasBeenAsked(Permission permission) {
        return prefs.getBoolean(getAskedKey(permission), false);
    }

    /**
     * Utility method to check for a permission
     */
    public boolean isGranted(Permission permission) {
        // Granted only if every platform string is granted; a null or empty array gives false. For
        // example, READ granted but WRITE denied stops the loop and returns false.
        String[] androidPermissions = permission.getPermission(context);
        boolean granted = false;
        if (androidPermissions != null) {
            for (String androidPermission : androidPermissions) {
                granted = ContextCompat.checkSelfPermission(context, androidPermission) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    break;
                }
            }
        }

        if (granted) {
            // if granted, clear out the "asked" flag
            if (prefs.getBoolean(getAskedKey(permission), false)) {
                prefs.edit().putBoolean(getAskedKey(permission), false).apply();
            }
        }

        return granted;
    }

    public void onRequestPermissionsResult(@NonNull Activity activity,
                                    int requestCode,
                                    @NonNull String permissions[],
                                    @NonNull int[] grantResults) {

        // Results for other request codes are ignored, so an activity can forward all of its
        // callbacks here.
        if (requestCode != REQUEST_CODE) {
            return;
        }

        // The activity tracker is updated with this activity and the raw results before any waiter
        // is released.
        activityTracker.clearActivity(activity);
        activityTracker.startPendingRequest(activity, permissions, grantResults);

        Map<Permission, Boolean> resultMap = new HashMap<>();

        // a request might contain several Android permission strings for a single permission
        // (i.e. WRITE and READ EXTERNAL_STORAGE), figure out which permissions have been granted and which were denied
        for (int i = 0; i < permissions.length; i++) {
            // Strings that map to no Permission give a null key; they are merged like the rest and
            // skipped below.
            Permission permission = Permission.fromPermissionString(permissions[i]);
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (resultMap.containsKey(permission)) {
                // only set to true if both have been granted, false denied permission takes precedence
                granted = resultMap.get(permission) && granted;
            }
            resultMap.put(permission, granted);
        }

        // iterate over the resulting permissions processed by the request and unblock the calling thread(s)
        for (Permission permission : resultMap.keySet()) {
            boolean granted = resultMap.get(permission);

            // if it's granted, then clear it out of having ever been asked
            if (permission != null && granted) {
                if (prefs.getBoolean(getAskedKey(permission), false)) {
                    prefs.edit().putBoolean(getAskedKey(permission), false).apply();
                }
            }

            if (permission == null) {
                continue;
            }
            final PermissionStatus result = granted
                    ? PermissionStatus.GRANTED
                    : PermissionManager.get().shouldShowRationale(permission)
                        ? PermissionStatus.EXPLAIN
                        : PermissionStatus.DENIED;
            // The key must match the one the waiter created, or the one replaceActivity moved it
            // to, for its latch to be found.
            final PermissionKey key = PermissionKey.obtain(permission, activity);
            synchronized (results) {
                // The status is stored before the countdown so the released thread can read it.
                results.put(permission, result);
            }

            // if a latch exists, we have a blocking thread
            synchronized (latches) {
                if (!latches.isEmpty()) {
                    CountDownLatch latch = latches.remove(key);
                    if (latch != null) {
                        latch.countDown();
                    } else {
                        Logger2.log("CountDownLatch was null, could not count down");
                    }
                }
            }

            // notify the listener a result has been received
            synchronized (listeners) {
                if (!listeners.isEmpty()) {
                    // Listeners are called on a copy, so a listener that adds another listener
                    // does not disturb the iteration.
                    for (PermissionListener listener : new ArrayList<>(listeners)) {
                        listener.onPermissionResult(permission, result);
                    }
                }
            }

            key.recycle();
        }
    }

    @NonNull
    public PermissionStatus resultFor(@NonNull Permission permission, @NonNull String permissions[], @NonNull int[] grantResults) {
        boolean found = false;
        PermissionStatus status = PermissionStatus.NOT_REQUESTED;
        for (String perm : permission.getPermission(context)) {
            for (int i = 0; i < permissions.length; i++) {
                if (perm.equals(permissions[i])) {
                    found = true;
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return PermissionManager.get().shouldShowRationale(permission)
                                ? PermissionStatus.EXPLAIN
                                : PermissionStatus.DENIED;
                    }
                }
            }
        }

        if (found) {
            status = PermissionStatus.GRANTED;
        }

        return status;
    }

    public boolean shouldShowRationale(Permission permission) {
        // With no current activity no rationale can be checked, so the answer is false.
        Activity activity = activityTracker.getCurrentActivity();
        String[] perms = permission.getPermission(context);
        for (String perm : perms) {
            // we return true if a single permission needs to be explained
            if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves waiting latches from the activity with hash oldId to the given activity, limited to
     * forPermissions when it is non-null, and moves the tracker's waiting mark to match.
     */
    void replaceActivity(@NonNull Activity activity,
                         int oldId,
                         @Nullable List<Permission> forPermissions) {

        synchronized (latches) {
            // The key set is copied because keys are removed and re-inserted while it is iterated.
            final Set<PermissionKey> keys = new HashSet<>(latches.keySet());
            for (PermissionKey key : keys) {
                boolean canReplace = key.getActivityHash() == oldId
                        && (forPermissions == null || forPermissions.contains(key.getPermission()));

                if (!canReplace) {
                    continue;
                }

                // The key is removed before update changes it, so the map never holds an entry
                // whose hash no longer matches its bucket.
                CountDownLatch latch = latches.remove(key);
                key.update(key.getPermission(), activity.hashCode());
                latches.put(key, latch);
            }
        }

        activityTracker.clearWaitingRequest(oldId);
        activityTracker.markWaiting(activity);
    }

    /**
     * Runs on the executor and sends one platform request covering every permission pending at the
     * time it fires.
     */
    private final class PermissionRequester implements Runnable {

        private final Activity activity;
        private final boolean findCurrentActivity;

        PermissionRequester(Activity activity, boolean findCurrentActivity, PermissionRequestRunnable ignored) {
            this.activity = activity;
            this.findCurrentActivity = findCurrentActivity;
        }

        @Override
        public void run() {
            // The delay lets other permissions asked at about the same moment join this batch.
            SystemClock.sleep(150);
            synchronized (pendingPermissions) {
                // each permission has one or more Android Manifest .permission strings, collect all of them
                ArrayList<String> platformPermissions = new ArrayList<>();
                for (Permission permission : pendingPermissions) {
                    String[] perms = permission.getPermission(context);
                    for (String perm : perms) {
                        platformPermissions.add(perm);
                    }
                }

                // use the newest activity
                Activity use = activity;
                // The request goes to the newest foreground activity, and the latches are moved
                // first so the result from that activity wakes the original waiters.
                if (findCurrentActivity) {
                    Activity current = activityTracker.getCurrentActivity();
                    if (current != null && current != use) {
                        Logger2.log("Change context, old " + use + " new " + current);
                        replaceActivity(current, use.hashCode(), pendingPermissions);
                        use = current;
                    }
                }

                // ask for all of the pending permissions together
                if (!platformPermissions.isEmpty()) {
                    ActivityCompat.requestPermissions(
                            use,
                            platformPermissions.toArray(new String[platformPermissions.size()]),
                            REQUEST_CODE);
                }
                // Clearing while still holding the lock means the next request sees an empty list
                // and schedules a new requester.
                pendingPermissions.clear();
            }
        }
    }
}
