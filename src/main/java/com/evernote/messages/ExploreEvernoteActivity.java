/*
 * Activity that hosts ExploreEvernoteFragment, can be PIN-locked and reports the screen name
 * ExploreEvernoteActivity. It logs each activity result and passes it to DriveHelper before the
 * normal handling.
 */
package com.evernote.messages;

import android.content.Intent;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

import logging.Logger2;

public class ExploreEvernoteActivity extends EvernoteFragmentActivity {

    protected static final Logger2 LOG = Logger2.getLogger(ExploreEvernoteActivity.class);

    public ExploreEvernoteActivity() {
        super();
    }

    @Override
    public EvernoteFragment createFragment() {
        return new ExploreEvernoteFragment();
    }


    @Override public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);
        // DriveHelper sees the result first; the super call then delivers it as usual.
        com.evernote.note.composer.DriveHelper.onActivityResult2(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getGAName() {
        return "ExploreEvernoteActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
