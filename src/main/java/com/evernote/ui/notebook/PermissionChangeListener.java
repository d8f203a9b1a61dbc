/*
 * Stores each level picked in the permissions spinner into activity.privilege, which the publish
 * step later writes to the business notebook; the share privilege argument is not used.
 */
package com.evernote.ui.notebook;

import app.account.NotebookPrivilegeLevel;
import app.account.SharePrivilege;

import com.evernote.sharing.PermissionsSpinner;

class PermissionChangeListener implements PermissionsSpinner.OnPermissionSelectedListener {

    final NotebookPublishedActivity activity;

    PermissionChangeListener(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionSelected(NotebookPrivilegeLevel level, SharePrivilege share) {
        activity.privilege = level;
    }
}
