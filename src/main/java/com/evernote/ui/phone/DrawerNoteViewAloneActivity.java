/*
 * Variant of the note view drawer activity that picks a tablet or phone shell layout and marks
 * itself as invoked from a third party.
 */
package com.evernote.ui.phone;

import android.os.Bundle;

import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class DrawerNoteViewAloneActivity extends DrawerNoteViewActivity {
    static {
        new Logger2("DrawerNoteViewAloneActivity", null);
    }

    @Override
    protected int getLayoutId() {
        if (TabletDetector.isTablet()) {
            return R.layout.fragment_shell_drawer_tablet;
        } else {
            return R.layout.fragment_shell_drawer;
        }
    }

    @Override
    public String getGAName() {
        return "DrawerNoteViewAloneActivity";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set after super.onCreate returns, so code run inside the superclass onCreate still sees
        // the previous value of mInvokedFromThirdParty.
        mInvokedFromThirdParty = true;
    }
}
