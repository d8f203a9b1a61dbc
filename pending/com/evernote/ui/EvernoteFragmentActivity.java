package com.evernote.ui;

import androidx.annotation.Nullable;

/**
 * An {@link EvernoteActivity} (pin-locked, synced) that hosts {@link EvernoteFragment}s, the main one in
 * {@link #mMainFragment}.
 */
public class EvernoteFragmentActivity extends EvernoteActivity {

    @Nullable
    protected EvernoteFragment mMainFragment;

    private boolean visible;

    @Nullable
    public EvernoteFragment getMainFragment() {
        return mMainFragment;
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }
}
