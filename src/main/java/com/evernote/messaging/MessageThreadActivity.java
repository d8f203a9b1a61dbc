/*
 * Hosts a MessageThreadFragment as the main fragment of a drawer-shell layout. On creation it
 * selects drawer item 16 and disables the drawer, and it forwards each new intent to that fragment
 * instead of recreating it.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.oldEverTask.R;

public class MessageThreadActivity extends DrawerAbstractActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new MessageThreadFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell_drawer;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        homeDrawerFragment.selectListItem(16, null, false);
        homeDrawerFragment.setDrawerEnabled(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // super.onNewIntent is not called, so the intent reaches the screen only through the main
        // fragment; if there is none, nothing happens.
        final EvernoteFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.setOverrideIntentAndCheck(intent);
        }
    }

    @Override
    public String getGAName() {
        return "MessageThreadActivity";
    }
}
