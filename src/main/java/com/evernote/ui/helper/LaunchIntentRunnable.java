/*
 * Starts the held intent on the activity when one is present, then reports a deep link for the
 * activity's account. The report happens even when the intent is null.
 */
package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.Evernote;

class LaunchIntentRunnable implements Runnable {
    final URIBrokerActivity activity;

    final Intent intent;

    LaunchIntentRunnable(URIBrokerActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (intent != null) {
            activity.startActivity(intent);
        }
        Evernote.onDeepLink(activity.getAccount());
    }
}
