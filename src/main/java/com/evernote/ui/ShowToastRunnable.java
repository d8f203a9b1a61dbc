/*
 * Shows a toast with the given text and duration; SaveArticleRunnable posts it through the web
 * activity's handler.
 */
package com.evernote.ui;

import com.evernote.util.ToastUtils;

class ShowToastRunnable implements Runnable {

    final WebActivity webActivity;
    final String text;
    final int duration;

    ShowToastRunnable(WebActivity webActivity, String text, int duration) {
        this.webActivity = webActivity;
        this.text = text;
        this.duration = duration;
    }

    public void run() {
        // Skipped once the activity is destroyed, since the post may outlive it.
        if (!webActivity.destroyed) {
            ToastUtils.showText(text, duration);
        }
    }
}
