/*
 * Adds a tapped suggestion to the activity's email list through addEmailIfAbsent and then redraws
 * the bubbles.
 */
package com.evernote.ui.notebook;

import android.view.View;
import android.widget.AdapterView;

class ShareSuggestionClickListener implements AdapterView.OnItemClickListener {

    final NotebookShareActivity activity;

    ShareSuggestionClickListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != null) {
            String email;
            // The item is used through its toString value. A null parent or a null item adds
            // nothing.
            Object emailObj = parent.getItemAtPosition(position);
            if (emailObj != null) {
                email = emailObj.toString();
            } else {
                email = null;
            }
            if (email != null) {
                NotebookShareActivity.addEmailIfAbsent(activity.emails, email);
                activity.refreshBubbles();
            }
        }
    }
}
