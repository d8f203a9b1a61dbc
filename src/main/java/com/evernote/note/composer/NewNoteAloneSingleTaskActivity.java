/*
 * Relaunches the new-note screen instead of reusing it when a new intent arrives after an account
 * switch, or when the hosted new-note fragment reports that it must restart. A flag set by the
 * account-change callback and cleared in onStart and onResume marks the switch. If no relaunch is
 * needed, the incoming intent is handed to the content fragment.
 */
package com.evernote.note.composer;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;

import logging.Logger2;

public class NewNoteAloneSingleTaskActivity extends NewNoteAloneActivity {

    static {
        Logger2.getLogger(NewNoteAloneSingleTaskActivity.class);
    }

    /**
     * True once the active account has changed since the last start or resume; onNewIntent reads
     * it to decide on a relaunch.
     */
    private boolean accountChanged;

    @Override
    public void onActiveAccountChanged(@NonNull Account newActiveAccount) {
        accountChanged = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Finishing and then starting the same intent replaces this instance with a fresh one,
        // instead of reusing the current screen with the new intent.
        if (accountChanged) {
            finish();
            startActivity(intent);
            return;
        }
        EvernoteFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            if (contentFragment instanceof NewNoteFragment) {
                NewNoteFragment newNoteFragment = (NewNoteFragment) contentFragment;
                if (newNoteFragment.needsRestart()) {
                    finish();
                    startActivity(intent);
                    return;
                } else {
                    // Checked only when needsRestart is false; either check leads to the same
                    // relaunch.
                    if (newNoteFragment.needsRestartFor(intent)) {
                        finish();
                        startActivity(intent);
                        return;
                    }
                }
            }
            // Reached for any non-null content fragment, not only a new-note fragment, once no
            // relaunch was needed.
            getContentFragment().setOverrideIntentAndCheck(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        accountChanged = false;
    }

    @Override
    protected void onStart() {
        // Cleared before the super call here and after it in onResume, so the flag only covers
        // account changes after the activity became visible again.
        accountChanged = false;
        super.onStart();
    }
}
