/*
 * Shared-row view holder with no behaviour of its own beyond its superclass.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileSharedTileHolder extends ProfileSharingListFragment.ProfileSharedAdapter.SharedRowViewHolder {
    ProfileSharedTileHolder(ProfileSharingListFragment.ProfileSharedAdapter adapter, View view, int colorAttr) {
        // The qualified super call passes the adapter as the enclosing instance that the inner
        // superclass requires.
        adapter.super(view, colorAttr);
    }
}
