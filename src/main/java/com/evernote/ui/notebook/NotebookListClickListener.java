/*
 * Opens SSOLegacyWebActivity from the fragment's activity when the attached view is clicked. The
 * launch carries a SOURCE_KEY extra set to "NotebookListPageFragment" to record where it came
 * from.
 */
package com.evernote.ui.notebook;

import android.view.View;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.helper.IntentBuilder;

class NotebookListClickListener implements View.OnClickListener {

    final NotebookListPageFragment fragment;
    NotebookListClickListener(NotebookListPageFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        BetterFragmentActivity activity = fragment.mActivity;
        // start launches without expecting a result.
        IntentBuilder builder = new IntentBuilder(SSOLegacyWebActivity.class);
        builder.putString("SOURCE_KEY", "NotebookListPageFragment");
        builder.start(activity);
    }
}
