/*
 * Recent-list contact-row holder with no behaviour of its own.
 */
package com.evernote.sharing.profile;

import android.view.View;

class RecentItemHolder extends ProfileStartSharingFragment.ProfileRecentAdapter.ContactRowViewHolder {
    RecentItemHolder(ProfileStartSharingFragment.ProfileRecentAdapter adapter, View view, int colorAttrs) {
        // The adapter instance supplies the enclosing object for the inner superclass.
        adapter.super(view, colorAttrs);
    }
}
