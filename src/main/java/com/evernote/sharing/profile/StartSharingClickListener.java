/*
 * Click listener that switches the start-sharing fragment into all-recent mode.
 */
package com.evernote.sharing.profile;

import android.view.View;

class StartSharingClickListener implements View.OnClickListener {

    final ProfileStartSharingFragment fragment;

    StartSharingClickListener(final ProfileStartSharingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // This listener only ever passes true and never switches the mode back off.
        fragment.setAllRecentMode(true);
    }
}
