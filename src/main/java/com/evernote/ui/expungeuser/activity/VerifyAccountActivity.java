/*
 * Fragment host whose content is the VerifyAccountFragment returned by createFragment. It reports
 * itself as PIN-lockable, and its buildDialog override just forwards all three arguments to the
 * base class.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;

public class VerifyAccountActivity extends EvernoteFragmentActivity {

    public static final int INITIAL_STATE = 0;

    @Override
    protected Dialog buildDialog(int id, int enumIndex, FragmentManager supportFragmentManager) {
        return super.buildDialog(id, enumIndex, supportFragmentManager);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyAccountFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
