/*
 * Click listener that sets the start-sharing fragment's activity expansion to a value fixed at
 * construction.
 */
package com.evernote.sharing.profile;

import android.view.View;

class SharingChoiceClickListener implements View.OnClickListener {
    final  ProfileStartSharingFragment fragment;
    final boolean enabled;

    SharingChoiceClickListener(final ProfileStartSharingFragment fragment, final boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View view) {
        // Every click passes the same value, so repeated taps keep that state and do not toggle
        // it.
        fragment.setActivityExpanded(enabled);
    }
}
