/*
 * Hosts a NoteListFragment as the single pane of note_list_activity and is pin-lockable. On
 * tablets it builds a SkittlesController the first time a fragment asks for one, attaches it to
 * base_activity_layout, and destroys it with the activity. Finishing the list fragment finishes
 * this activity.
 */
package com.evernote.ui.tablet;

import android.os.Bundle;
import android.view.ViewGroup;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesHost;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

public class NoteListActivity extends EvernoteFragmentActivity implements SkittlesHost {
    private Skittle skittles;

    @Override
    public String getGAName() {
        return "NoteListActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        return new NoteListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.note_list_activity;
    }

    @Override
    public Skittle getSkittle(EvernoteFragment evernoteFragment) {
        // Built once and cached, so later calls return the same controller. On other devices the
        // field stays null and every call returns null.
        if (this.skittles == null && TabletDetector.isTablet()) {
            ViewGroup findViewById = (ViewGroup) findViewById(R.id.base_activity_layout);
            SkittlesController skittlesController = new SkittlesController();
            skittlesController.attach(this, findViewById);
            this.skittles = skittlesController;
        }
        return this.skittles;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EvernoteFragment evernoteFragment = this.mMainFragment;
        if (evernoteFragment != null) {
            // The fragment's finish closes this whole activity, and the interceptor returns true
            // in every case.
            evernoteFragment.setFinishInterceptor(new EvernoteFragment.FinishInterceptor() {
                @Override
                public boolean intercept(EvernoteFragment fragment) {
                    NoteListActivity.this.finish();
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only set when a tablet asked for a skittle, so otherwise there is nothing to destroy.
        Skittle skittle = this.skittles;
        if (skittle != null) {
            skittle.onDestroy();
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
