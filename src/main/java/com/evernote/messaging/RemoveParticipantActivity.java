/*
 * Hosts MessageThreadInfoFragment for removing people from a chat: the notes and notebooks
 * sections are excluded so only people are listed, and the fragment turns on remove controls and
 * its remove title because its host is this activity.
 */
package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

public class RemoveParticipantActivity extends EvernoteFragmentActivity  {

    @Override
    public EvernoteFragment createFragment() {
        MessageThreadInfoFragment threadInfoFragment = new MessageThreadInfoFragment();
        // Exclusions are added before the fragment's first load, so those sections never appear.
        threadInfoFragment.excludeAdapter("NotebooksAdapter");
        threadInfoFragment.excludeAdapter("NotesAdapter");
        return threadInfoFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getGAName() {
        return "RemoveParticipantActivity";
    }

    @Override
    protected int getLayoutId(){
        return R.layout.max_width_fragment_shell;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
