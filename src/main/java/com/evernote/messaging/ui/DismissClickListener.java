/*
 * Forwards clicks on the modal layout's dismiss view to the owner's activity callback, and does
 * nothing while no callback is set.
 */
package com.evernote.messaging.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final RecipientField owner;

    DismissClickListener(RecipientField outer) {
        this.owner = outer;
    }

    public void onClick(View view) {
        if (owner.activityCallback != null) {
            owner.activityCallback.onDismissRequested();
        }
    }
}
