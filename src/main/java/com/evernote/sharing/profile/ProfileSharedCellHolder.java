/*
 * View holder that adds nothing to the shared-row holder and only forwards the view and color
 * attribute.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileSharedCellHolder extends ProfileSharingListFragment.ProfileSharedAdapter.SharedRowViewHolder {
    ProfileSharedCellHolder(ProfileSharingListFragment.ProfileSharedAdapter adapter, View view, int colorAttr) {
        adapter.super(view, colorAttr);
    }
}
