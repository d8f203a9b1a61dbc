package com.evernote.ui;

import android.view.View;

import com.evernote.util.ToolbarUtils;

import overlay.Overlay;

class DrawerAbstractViewProvider implements Overlay.ViewProvider {

    final DrawerAbstractActivity activity;

    DrawerAbstractViewProvider(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView() {
        // The toolbar anchor is looked up on each call, so the overlay follows the current
        // toolbar.
        return ToolbarUtils.findImageButton(activity.getMainToolbar());
    }
}
