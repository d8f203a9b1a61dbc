/*
 * When run, asks the activity's join presenter to request a join with the stored scheme, then logs
 * an apply-click event tagged with the stored source. The activity's joinPresenter must be
 * non-null by then.
 */
package com.obnevio.profile.join;

import com.evernote.client.tracker.Tracker2;

class ApplyJoinTrackingRunnable implements Runnable {

    final ApplyJoinActivity activity;

    final
    String scheme;

    final
    String source;

    ApplyJoinTrackingRunnable(ApplyJoinActivity activity, String scheme, String source) {
        this.activity = activity;
        this.scheme = scheme;
        this.source = source;
    }

    @Override
    public void run() {
        activity.joinPresenter.requestJoin(scheme);
        Tracker2.trackEvent("SHARING_NOTE", "Click_Apply_From", source, null);
    }
}
