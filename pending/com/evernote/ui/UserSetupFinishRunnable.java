package com.evernote.ui;

import android.app.Activity;

import com.evernote.util.ActivityUtil;

/**
 * Ends user setup: hides progress, optionally sends the desktop email, then returns RESULT_OK.
 */
class UserSetupFinishRunnable implements Runnable {

    final UserSetupActivity activity;

    UserSetupFinishRunnable(UserSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setSmoothProgressBarVisibility(false);
        // The email is sent only when it was requested and the account has no email recorded.
        if (activity.sendDesktopEmail && activity.getAccount().getInfo().getEmail() == null) {
            ActivityUtil.sendDesktopEmail(activity, activity.getAccount(), false);
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
