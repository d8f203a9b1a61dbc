/*
 * Click handler for the private option of the three-way permission choice: it shows only its own
 * check mark, sets the label to the private text and records 4 in the builder's
 * selectedPermission.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;

class PrivatePermissionListener implements View.OnClickListener {
    final YXQzoneDialogBuilder builder;
    final View publicCheckView;
    final View privateCheckView;
    final View friendCheckView;
    final TextView permissionLabel;

    PrivatePermissionListener(YXQzoneDialogBuilder builder, View publicCheckView, View privateCheckView, View friendCheckView, TextView permissionLabel) {
        this.builder = builder;
        this.publicCheckView = publicCheckView;
        this.privateCheckView = privateCheckView;
        this.friendCheckView = friendCheckView;
        this.permissionLabel = permissionLabel;
    }

    @Override
    public final void onClick(View v) {
        // INVISIBLE rather than GONE keeps the other marks' space, so the layout stays still.
        publicCheckView.setVisibility(View.INVISIBLE);
        privateCheckView.setVisibility(View.VISIBLE);
        friendCheckView.setVisibility(View.INVISIBLE);
        permissionLabel.setText(R.string.qzone_permission_private);
        // Read later by PermissionSelectListener; the public and friend handlers store 1 and 2.
        builder.selectedPermission = 4;
    }
}
