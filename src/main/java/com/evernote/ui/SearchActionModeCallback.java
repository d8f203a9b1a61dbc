/*
 * Action-mode callback that turns the action bar into a search field for a SharedWithMeAction.
 * Each method first forwards to the action's delegate callback when one is set, then does its own
 * search work. Creation inflates the search bar, wires the text watcher, hint and initial text,
 * shows the keyboard and marks search active. Destruction clears the mode, closes the search and
 * detaches the custom view.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EditTextContainerView;
import com.obnevio.oldEverTask.R;

class SearchActionModeCallback implements ActionMode.Callback {
    final SharedWithMeAction action;
    final String initialText;

    SearchActionModeCallback(SharedWithMeAction sharedWithMeAction, String initialText) {
        this.action = sharedWithMeAction;
        this.initialText = initialText;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        ActionMode.Callback callback = this.action.actionModeCallback;
        if (callback == null) {
            return false;
        }
        callback.onActionItemClicked(actionMode, menuItem);
        return false;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        ActionMode.Callback callback = this.action.actionModeCallback;
        if (callback != null) {
            callback.onCreateActionMode(actionMode, menu);
        }
        SharedWithMeAction sharedWithMeAction = this.action;
        sharedWithMeAction.actionMode = actionMode;
        // A new container is inflated with no parent on every creation and stored on the action,
        // so the action's other code can reach it.
        sharedWithMeAction.searchContainer = (EditTextContainerView) sharedWithMeAction.activity.getLayoutInflater().inflate(R.layout.search_actionbar_layout, null, false);
        if (this.initialText == null) {
            // Without initial text the bar keeps its layout space but is hidden.
            this.action.searchContainer.setVisibility(View.INVISIBLE);
        }
        // The text is cleared before setText, and a null initial text leaves the field empty.
        this.action.searchContainer.clearText();
        this.action.searchEditText = this.action.searchContainer.getEditText();
        this.action.searchEditText.addTextChangedListener(this.action.textWatcher);
        this.action.searchEditText.setHint(this.action.hint);
        this.action.searchEditText.setText(this.initialText);
        NetworkUtils.showKeyboardDelayed(this.action.searchEditText, 500L);
        actionMode.setCustomView(this.action.searchContainer);
        // Search is marked active only after the field is fully wired and set as the custom view.
        this.action.setSearchActive(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        ActionMode.Callback callback = this.action.actionModeCallback;
        if (callback != null) {
            callback.onDestroyActionMode(actionMode);
        }
        SharedWithMeAction sharedWithMeAction = this.action;
        // actionMode is cleared before closeSearch runs, and the custom view is detached last.
        sharedWithMeAction.actionMode = null;
        sharedWithMeAction.closeSearch();
        actionMode.setCustomView(null);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        ActionMode.Callback callback = this.action.actionModeCallback;
        if (callback == null) {
            return false;
        }
        callback.onPrepareActionMode(actionMode, menu);
        return false;
    }
}
