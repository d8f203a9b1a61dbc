/*
 * Full-screen activity that hosts SharedWithMeFragment in its own layout. It lets that fragment
 * decide whether the toolbar casts a shadow, returns a fixed getGAName string and opts into the
 * PIN lock.
 */
package com.evernote.messaging.notesoverview;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

public class SharedWithMeActivity extends EvernoteFragmentActivity
{

    @Override
    public EvernoteFragment createFragment()
    {
        return new SharedWithMeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow()
    {
        // The main fragment can be null before it is attached, and in that case the toolbar falls
        // back to casting a shadow.
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment != null)
        {
            return mainFragment.shouldToolbarCastShadow();
        }
        return true;
    }

    @Override
    public String getGAName()
    {
        return "SharedWithMeActivity";
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.redesign_activity_share_with_me;
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }
}
