/*
 * Finishes user setup. It hides the progress bar, optionally sends the desktop upsell email on a
 * new thread, then sets RESULT_OK and closes the activity.
 */
package com.evernote.ui;

import android.app.Activity;

import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;

class UserSetupFinishRunnable implements Runnable {

    final UserSetupActivity activity;

    UserSetupFinishRunnable(UserSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setSmoothProgressBarVisibility(false);
        // The email goes out only when sendDesktopEmail is set and the account info has no email.
        if (activity.sendDesktopEmail && activity.getAccount().getInfo().getEmail() == null) {
            // The desktop email is the service's desktop-upsell marketing mail; sent off the main thread.
            final AccountInfo2 info = activity.getAccount().getInfo();
            new Thread(() -> {
                try {
                    EvernoteService.getSession2(Evernote.getAppContext(), info).sendUpsellEmail();
                } catch (Exception e) {
                    UserSetupActivity.LOG.error("sending the desktop email failed", e);
                }
            }).start();
        }
        // The activity finishes without waiting for the email thread; a failed send is only
        // logged.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
