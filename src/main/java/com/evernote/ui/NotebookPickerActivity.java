/*
 * Hosts NotebookPickerFragment and hands it the launching intent through overrideIntent. Vector
 * drawables from resources are enabled once, when the class loads. The picker ignores account
 * changes, can be pin-locked, and leaves the status bar colour untouched.
 */
package com.evernote.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

public class NotebookPickerActivity extends EvernoteFragmentActivity {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    @Override
    public EvernoteFragment createFragment() {
        Intent intent = getIntent();
        NotebookPickerFragment fragment = new NotebookPickerFragment();
        fragment.overrideIntent = intent;
        return fragment;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    @Override
    public void setStatusBarColor() {

    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
