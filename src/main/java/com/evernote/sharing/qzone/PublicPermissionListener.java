/*
 * Click handler for the public option of the three-way permission choice: it shows only its own
 * check mark, sets the label to the public text and records 1 in the builder's selectedPermission.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;

class PublicPermissionListener implements View.OnClickListener {
    final YXQzoneDialogBuilder builder;
    final View publicCheckView;
    final View privateCheckView;
    final View friendCheckView;
    final TextView permissionLabel;

    PublicPermissionListener(YXQzoneDialogBuilder builder, View publicCheckView, View privateCheckView, View friendCheckView, TextView permissionLabel) {
        this.builder = builder;
        this.publicCheckView = publicCheckView;
        this.privateCheckView = privateCheckView;
        this.friendCheckView = friendCheckView;
        this.permissionLabel = permissionLabel;
    }

    @Override
    public final void onClick(View v) {
        // INVISIBLE rather than GONE keeps the other marks' space, so the layout stays still.
        publicCheckView.setVisibility(View.VISIBLE);
        privateCheckView.setVisibility(View.INVISIBLE);
        friendCheckView.setVisibility(View.INVISIBLE);
        permissionLabel.setText(R.string.qzone_permission_public);
        // Read later by PermissionSelectListener; the friend and private handlers store 2 and 4.
        builder.selectedPermission = 1;
    }
}
