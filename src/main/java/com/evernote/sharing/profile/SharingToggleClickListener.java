/*
 * Click listener for the link-sharing settings page that logs a tracking event, then opens a
 * confirmation dialog.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class SharingToggleClickListener implements View.OnClickListener {

    final ProfileShareLinkSettingFragment fragment;
    final boolean stopSharing;

    SharingToggleClickListener(final ProfileShareLinkSettingFragment fragment, final boolean stopSharing) {
        this.fragment = fragment;
        this.stopSharing = stopSharing;
    }

    @Override
    public void onClick(View v) {
        // One flag picks both the event label and the dialog: true gives Click_Stop_Sharing with
        // 5486, and false gives Click_Exit_Sharing with 328.
        Tracker2.trackEvent("SHARING_NOTE", "Sharing_Setting_page",
                stopSharing ? "Click_Stop_Sharing" : "Click_Exit_Sharing", null);
        // dialog ids: stop sharing confirmation or exit sharing confirmation
        fragment.betterShowDialog(stopSharing ? 5486 : 328);
    }
}
