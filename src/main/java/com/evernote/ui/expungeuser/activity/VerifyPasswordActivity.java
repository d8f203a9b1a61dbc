/*
 * Fragment host whose content is the VerifyPasswordFragment returned by createFragment;
 * isPinLockable returns true for this screen.
 */
package com.evernote.ui.expungeuser.activity;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyPasswordFragment;

public class VerifyPasswordActivity extends EvernoteFragmentActivity {

    public static final int INITIAL_STATE = 0;

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyPasswordFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
