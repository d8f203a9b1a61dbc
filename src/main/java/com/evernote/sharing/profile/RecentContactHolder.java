/*
 * Contact-row view holder for the recent list that forwards the view and color attributes
 * unchanged.
 */
package com.evernote.sharing.profile;

import android.view.View;

class RecentContactHolder extends ProfileStartSharingFragment.ProfileRecentAdapter.ContactRowViewHolder {
    RecentContactHolder(ProfileStartSharingFragment.ProfileRecentAdapter adapter, View view, int colorAttrs) {
        adapter.super(view, colorAttrs);
    }
}
