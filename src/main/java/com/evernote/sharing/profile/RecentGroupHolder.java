/*
 * Recent-list contact-row holder with no behaviour of its own.
 */
package com.evernote.sharing.profile;

import android.view.View;

class RecentGroupHolder extends ProfileStartSharingFragment.ProfileRecentAdapter.ContactRowViewHolder {
    RecentGroupHolder(ProfileStartSharingFragment.ProfileRecentAdapter adapter, View view, int colorAttrs) {
        // The qualified super call attaches this holder to the given adapter, which the inner
        // superclass needs.
        adapter.super(view, colorAttrs);
    }
}
