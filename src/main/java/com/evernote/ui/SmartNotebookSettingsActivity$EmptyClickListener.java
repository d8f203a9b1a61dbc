/*
 * A click listener that ignores every click; its onClick has an empty body.
 */
package com.evernote.ui;

import android.view.View;

class SmartNotebookSettingsActivity$EmptyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
