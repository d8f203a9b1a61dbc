/*
 * Supplies the image button found in the owning activity's main toolbar as the view this provider
 * hands out.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.util.ToolbarUtils;


class DrawerAbstractViewProvider {

    final DrawerAbstractActivity activity;

    DrawerAbstractViewProvider(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        return ToolbarUtils.findImageButton(activity.getMainToolbar());
    }
}
