/*
 * Forwards a dialog cancel, such as a back press, to the listener by passing it the stored token,
 * and does nothing when no listener was given.
 */
package openapi.auth;

import android.content.DialogInterface;

import openapi.auth.AuthAgent.LoginUi;
import ui.UiListener;

class CancelListener implements DialogInterface.OnCancelListener {
    final UiListener listener;
    final Object token;

    CancelListener(LoginUi parent, UiListener listener, Object token) {
        this.listener = listener;
        this.token = token;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        UiListener listener = this.listener;
        if (listener != null) {
            listener.onResult(token);
        }
    }
}
