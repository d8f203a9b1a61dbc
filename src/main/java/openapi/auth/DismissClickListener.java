/*
 * Closes the dialog on a button click and then reports the stored token to the listener; unlike
 * the add-app click handler, it sends no request.
 */
package openapi.auth;

import android.app.Dialog;
import android.view.View;

import openapi.auth.AuthAgent.LoginUi;
import openapi.auth.AuthAgent.LoginUi.DialogButtonListener;
import ui.UiListener;

class DismissClickListener extends DialogButtonListener {
    final UiListener listener;
    final Object token;

    DismissClickListener(LoginUi parent, Dialog dialog, UiListener listener, Object token) {
        parent.super(dialog);
        this.listener = listener;
        this.token = token;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = this.dialog;
        // The isShowing check avoids dismissing a dialog that is already closed, yet the listener
        // below is called either way.
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
        UiListener listener = this.listener;
        if (listener != null) {
            listener.onResult(token);
        }
    }
}
