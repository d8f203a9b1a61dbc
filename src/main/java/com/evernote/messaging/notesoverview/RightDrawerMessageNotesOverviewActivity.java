/*
 * Popup activity for the right drawer that hosts the same SharedWithMeFragment as
 * SharedWithMeActivity inside its own drawer layout. It returns a fixed getGAName string and opts
 * into the PIN lock.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.RightDrawerPopupActivity;
import com.obnevio.oldEverTask.R;

public class RightDrawerMessageNotesOverviewActivity extends RightDrawerPopupActivity
{

    @Override
    public EvernoteFragment createFragment()
    {
        return new SharedWithMeFragment();
    }

    @Override
    public String getGAName()
    {
        return "RightDrawerMessageNotesOverviewActivity";
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.right_drawer_messages_note_overview;
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }
}
