/*
 * Handles a click by expanding the layout's viewers row and making its collapse button visible.
 */
package com.evernote.ui.widget;

import android.view.View;

class LabeledPresenceClickListener implements View.OnClickListener {

    final LabeledViewPresenceLayout layout;

    LabeledPresenceClickListener(LabeledViewPresenceLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.viewersLayout.expand();
        layout.collapseButton.setVisibility(View.VISIBLE);
    }
}
