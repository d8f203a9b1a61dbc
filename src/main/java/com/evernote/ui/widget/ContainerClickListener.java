/*
 * Clears the text of the EditTextContainerView it was built with on every click, whichever view
 * was clicked.
 */
package com.evernote.ui.widget;

import android.view.View;

class ContainerClickListener implements View.OnClickListener{

    final EditTextContainerView container;

    ContainerClickListener(EditTextContainerView container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        container.clearText();
    }
}
