/*
 * PermissionsAdapter subclass that decides for each row whether it is enabled. It uses the note
 * permissions of the fragment's account and attachment guid, unless the forceEnabled flag is set.
 */
package com.evernote.sharing.profile;

import android.content.Context;

import com.evernote.sharing.PermissionsAdapter;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;

class ProfileMemberAdapter extends PermissionsAdapter {
    final ProfileBaseFragment fragment;
    final boolean forceEnabled;

    ProfileMemberAdapter(ProfileBaseFragment baseFragment, Context context, boolean isDark, boolean smallFont, boolean forceEnabled_) {
        super(context, isDark, smallFont);
        this.fragment = baseFragment;
        this.forceEnabled = forceEnabled_;
    }

    @Override
    public boolean isEnabled(int position) {
        NotePermissions permissions;

        try {
            // The lookup runs on every call, even with forceEnabled set; any exception is printed
            // and the flag alone decides the result.
            permissions = NotePermissionHelper.getPermissions2(this.fragment.getAccount(), this.fragment.attachmentGuid);
        } catch (Exception e) {
            e.printStackTrace();
            return this.forceEnabled;
        }
        if (this.forceEnabled) {
            return true;
        }
        // Example: with noShare and noSharePublicly both false, positions 1 and 2 are enabled and
        // 0 and 3 are not; if either flag is true, every row is disabled.
        return !permissions.noShare && !permissions.noSharePublicly && position != 0 && position != 3;
    }
}
