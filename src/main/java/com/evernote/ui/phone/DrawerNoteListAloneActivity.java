/*
 * Variant of the note list drawer activity that picks a tablet or phone shell layout, marks itself
 * as invoked from a third party, and hands each new intent to its main fragment.
 */
package com.evernote.ui.phone;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class DrawerNoteListAloneActivity extends DrawerNoteListActivity {
    static {
        new Logger2("DrawerNoteListAloneActivity", null);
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
        return "DrawerNoteListAloneActivity";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set only after super.onCreate returns, so the superclass onCreate still sees the
        // previous value.
        mInvokedFromThirdParty = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without a main fragment, the new intent gets only the superclass handling.
        if (getMainFragment() != null) {
            getMainFragment().setOverrideIntentAndCheck(intent);
        }
    }
}
