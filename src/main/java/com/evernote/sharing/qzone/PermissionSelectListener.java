/*
 * Click handler that asks the builder's presenter, cast to QzonePresenter, to retry publishing
 * with whichever permission value the three permission handlers last stored.
 */
package com.evernote.sharing.qzone;

import android.view.View;

class PermissionSelectListener implements View.OnClickListener {
    final YXQzoneDialogBuilder builder;

    PermissionSelectListener(YXQzoneDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        // 用选中的权限重新发布
        ((QzonePresenter) builder.presenter).retryPublish(builder.selectedPermission);
    }
}
