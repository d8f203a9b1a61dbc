/*
 * A note list marked at construction as invoked from a third party. On tablets with a
 * NoteListFragment main pane, it puts the list in standalone mode. Finishing the list then opens
 * TaskHomeActivity with clear-top and closes this activity. New intents go to the main fragment.
 */
package com.evernote.ui.tablet;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.TabletDetector;

public class NoteListAloneActivity extends NoteListActivity {
    public NoteListAloneActivity() {
        this.mInvokedFromThirdParty = true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        EvernoteFragment evernoteFragment;
        super.onCreate(bundle);
        // Runs after super.onCreate, which created mMainFragment and set the parent's interceptor,
        // and this call sets a new one. Off tablets, the parent's plain finish stays.
        if (TabletDetector.isTablet() && (evernoteFragment = this.mMainFragment) != null && (evernoteFragment instanceof NoteListFragment)) {
            NoteListFragment noteListFragment = (NoteListFragment) evernoteFragment;
            noteListFragment.setStandaloneMode(true);
            this.mMainFragment.setFinishInterceptor(new EvernoteFragment.FinishInterceptor() {
                @Override
                public boolean intercept(EvernoteFragment fragment) {
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_CLEAR_TOP
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(NoteListAloneActivity.this.getApplicationContext(), TaskHomeActivity.class);
                    NoteListAloneActivity.this.startActivity(intent);
                    NoteListAloneActivity.this.finish();
                    return true;
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        EvernoteFragment evernoteFragment = this.mMainFragment;
        if (evernoteFragment != null) {
            evernoteFragment.setOverrideIntentAndCheck(intent);
        }
    }
}
