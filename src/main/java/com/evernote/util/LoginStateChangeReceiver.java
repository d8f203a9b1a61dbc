/*
 * Broadcast receiver that relays logout and login-result actions to listeners held in a static
 * list shared across all instances. register and unregister edit that list under the class lock,
 * and onReceive walks a copy under the same lock, so a listener can unregister itself during a
 * callback without a ConcurrentModificationException. On logout it also brings TaskHomeActivity
 * forward from the currently visible activity, if there is one.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.activity.TaskHomeActivity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Receive logout_done and login_result broadcasts.
 */
public class LoginStateChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so listeners outlive receiver instances until unregistered. Duplicates are allowed
     * and each is notified, and remove drops only the first matching entry.
     */
    private static final Collection<LoginStateListener> listeners = new ArrayList<>();

    public static void register(LoginStateListener listener) {
        synchronized (LoginStateChangeReceiver.class) {
            listeners.add(listener);
        }
    }

    public static void unregister(LoginStateListener listener) {
        synchronized (LoginStateChangeReceiver.class) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // The activity starts before listeners run; with no visible activity, only the listeners
        // are notified.
        if (action.equals("com.obnevio.action.LOGOUT_DONE.V2")) {
            final Activity activity = AppServices.visibility().getActivity();
            if (activity !=null){
                final Intent landpageintent = new Intent();
                landpageintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                landpageintent.setClass(activity, TaskHomeActivity.class);
                landpageintent.putExtra("OPENED_FROM_LOGOUT", true);
                activity.startActivity(landpageintent);
            }
            synchronized (LoginStateChangeReceiver.class) {
                for (LoginStateListener l : new ArrayList<>(listeners)) {
                    l.onLogoutDone();
                }
            }
        } else if (action.equals("com.obnevio.action.LOGIN_RESULT")) {
            // Without this check getIntExtra would report 0, which cannot be told apart from a
            // real status of 0.
            if (!intent.hasExtra("status")) {
                return;
            }
            int result = intent.getIntExtra("status", 0);
            synchronized (LoginStateChangeReceiver.class) {
                for (LoginStateListener l : new ArrayList<>(listeners)) {
                    l.onLoginResult(result);
                }
            }
        }
    }

    public interface LoginStateListener {

        void onLoginResult(int status);

        void onLogoutDone();
    }
}
