/*
 * Tablet note view that shows a NoteViewFragment in the main pane beside a left-pane list built
 * from the launch intent. createLeftFragment picks a search-results list when the intent has a KEY
 * extra and a plain note list otherwise. Intents aimed at the note activity are redirected into
 * the main pane instead of starting a new screen. Dialog ids go to whichever pane owns their id
 * range.
 */
package com.evernote.ui.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.ui.DrawerMultiTabAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.util.IntentShareHelper;

import logging.Logger2;
import app.prilator.TaskNavigation.NoteRouter;

public class DrawerTabletNoteViewActivity extends DrawerMultiTabAbstractActivity {
    static {
        new Logger2("DrawerTabletNoteViewActivity", null);
    }

    /**
     * Left-pane search list; these hooks do nothing so it leaves panel, attach and search header
     * handling to the hosting activity.
     */
    public static class SearchResultsListLeftFragment extends SearchResultsListFragment {
        protected void onPreparePanel() {}

        protected void onAttachActivity(Activity activity) {}

        protected void onClearSearch() {}

        protected boolean isSearchHeaderVisible() {
            return false;
        }

        public void onSearchQueryChanged(String str) {}

        /**
         * Both keys come from the arguments set in createLeftFragment, which are the launch
         * intent's extras, so KEY is the same value that caused this class to be chosen.
         */
        protected String getSearchKey() {
            return getArguments().getString("KEY");
        }

        protected String getExtraSearchKey() {
            return getArguments().getString("EXTRA_KEY");
        }

        /**
         * The base of this fragment's dialog id range: onCreateDialog sends ids 2100 through 2174
         * here unless the main fragment's range claims them first.
         */
        @Override
        public int getDialogId() {
            return 2100;
        }
    }

    @Override
    public String getGAName() {
        return "DrawerTabletNoteViewActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        return new NoteViewFragment();
    }

    @Override
    public EvernoteFragment createLeftFragment() {
        NoteListFragment searchResultsListLeftFragment;
        String guid;
        Intent intent;
        String searchKey;
        int position;
        // With no launch intent this stays null and position becomes 0, unlike the -1 used when an
        // intent lacks POSITION.
        Bundle bundle = null;
        Intent startIntent = getIntent();
        if (startIntent != null) {
            guid = startIntent.getStringExtra("GUID");
            position = startIntent.getIntExtra("POSITION", -1);
            String key = startIntent.getStringExtra("KEY");
            Bundle extras = startIntent.getExtras();
            intent = (Intent) startIntent.getParcelableExtra("NOTE_LIST_INFO");
            searchKey = key;
            bundle = extras;
        } else {
            guid = null;
            searchKey = null;
            position = 0;
            intent = null;
        }
        // The search list gets a position resolver bound to this activity and to itself, and takes
        // the whole extras bundle as its arguments.
        if (searchKey != null) {
            SearchResultsListLeftFragment searchResultsListLeftFragment2 = new SearchResultsListLeftFragment();
            searchResultsListLeftFragment2.setPositionResolver(new SearchResultsListener(this, searchResultsListLeftFragment2));
            searchResultsListLeftFragment2.setArguments(bundle);
            searchResultsListLeftFragment = searchResultsListLeftFragment2;
        } else {
            searchResultsListLeftFragment = new NoteListFragment();
        }
        // Both list kinds get the same setup: pull refresh on, a selection from POSITION and GUID,
        // and the nested NOTE_LIST_INFO intent (null if absent) as their override.
        searchResultsListLeftFragment.onPullRefreshChanged(true);
        searchResultsListLeftFragment.setSelectedItem(position, guid);
        searchResultsListLeftFragment.setOverrideIntentAndCheck(intent);
        return searchResultsListLeftFragment;
    }

    @Override
    public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode, Bundle bundle) {
        // The note opens in this activity's main pane rather than in a new one; any other intent
        // takes the superclass path with its request code and bundle.
        if (IntentShareHelper.isIntentClassEqualToClass(intent, NoteRouter.INSTANCE.noteActivityClass())) {
            this.mMainFragment.setOverrideIntentAndCheck(intent);
        } else {
            super.handleFragmentAction(fragment, intent, requestCode, bundle);
        }
    }

    @Override
    protected void applyOrientation(int orientation, Bundle bundle) {
        // Read before the superclass call so the orientation handling sees it. It defaults to
        // true, and with no intent the flag keeps its current value.
        Intent intent = getIntent();
        if (intent != null) {
            this.leftPaneEnabled = intent.getBooleanExtra("SHOW_LEFT_FRAGMENT", true);
        }
        super.applyOrientation(orientation, bundle);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        EvernoteFragment evernoteFragment;
        EvernoteFragment evernoteFragment2 = this.mMainFragment;
        // Each pane owns 75 ids from its getDialogId(), and the main pane is checked first. If the
        // matching pane returns null, control goes to the superclass without trying the other
        // pane.
        if (evernoteFragment2 != null && (id >= evernoteFragment2.getDialogId() && id < evernoteFragment2.getDialogId() + 75)) {
            Dialog onCreateDialog = this.mMainFragment.onCreateDialog(id);
            if (onCreateDialog != null) {
                return onCreateDialog;
            }
        } else if ((evernoteFragment = this.leftFragment) != null && (id >= evernoteFragment.getDialogId() && id < evernoteFragment.getDialogId() + 75)) {
            Dialog onCreateDialog = this.leftFragment.onCreateDialog(id);
            if (onCreateDialog != null) {
                return onCreateDialog;
            }
        }
        return super.onCreateDialog(id);
    }
}
