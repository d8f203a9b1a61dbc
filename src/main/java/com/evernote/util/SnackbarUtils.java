package com.evernote.util;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.evernote.client.Account;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a short message at the bottom of a screen: as a snackbar over the given view, with an
 * optional action, or as a toast where no view is given. Durations are the snackbar's, where 0
 * is its long duration.
 */
public final class SnackbarUtils {

    private SnackbarUtils() {
    }

    public static void showSnackbarInView(View view, int resId, int duration) {
        showSnackbar(view, view.getContext().getString(resId), null, null, duration);
    }

    public static void show(View view, int resId, int duration) {
        showSnackbarInView(view, resId, duration);
    }

    /**
     * Shows the message over the view, with the action when both its text and listener are given;
     * without a view the message is a long toast.
     */
    public static void showSnackbar(View view, CharSequence message, CharSequence actionText,
            View.OnClickListener action, int duration) {
        if (view == null) {
            ToastUtils.showText(message, Toast.LENGTH_LONG);
            return;
        }
        Snackbar snackbar = Snackbar.make(view, message, duration);
        if (actionText != null && action != null) {
            snackbar.setAction(actionText, action);
        }
        snackbar.show();
    }

    public static void showWithAction(View view, CharSequence message, CharSequence actionText,
            View.OnClickListener action, int duration) {
        showSnackbar(view, message, actionText, action, duration);
    }

    /**
     * After the delay, names the account the screen shows (its context) in a snackbar over the
     * view, unless the activity is finishing by then.
     */
    public static void postContextSnackbarDelayed(final Activity activity, final Account account, final View view,
            long delayMs) {
        if (view == null || account == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    showSnackbar(view, account.info().getDisplayName(), null, null, Snackbar.LENGTH_LONG);
                }
            }
        }, delayMs);
    }

    /** The message where no view is at hand: a long toast. */
    public static void showSnackbarMessage(int resId) {
        ToastUtils.showResource(resId, Toast.LENGTH_LONG);
    }
}
