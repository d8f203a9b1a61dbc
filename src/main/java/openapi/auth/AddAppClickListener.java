/*
 * Handles a click on a login dialog button by posting the agent's built parameters to a fixed
 * endpoint while an activity is available, then closing the dialog and reporting the stored token
 * to the listener.
 */
package openapi.auth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import openapi.auth.AuthAgent.LoginUi;
import openapi.auth.AuthAgent.LoginUi.DialogButtonListener;
import util.RequestSender;
import ui.UiListener;

class AddAppClickListener extends DialogButtonListener {
    final LoginUi parent;
    final UiListener listener;
    final Object token;

    AddAppClickListener(LoginUi parent, Dialog dialog, UiListener listener, Object token) {
        // The qualified super call ties this listener to the given LoginUi as its enclosing
        // instance and hands the dialog to the base class, which this.dialog later reads.
        parent.super(dialog);
        this.parent = parent;
        this.listener = listener;
        this.token = token;
    }

    @Override
    public void onClick(View view) {
        LoginUi parent = this.parent;
        Bundle bundle = parent.authAgent.buildParams();
        // The activity reference may be unset or may yield null; either way the request is
        // skipped, but the dialog still closes and the listener is still called.
        if (parent.authAgent.activityRef != null) {
            Activity activity = parent.authAgent.activityRef.get();
            if (activity != null) {
                RequestSender.sendRequest(parent.authAgent.appId, activity, "https://appsupport.qq.com/cgi-bin/qzapps/mapp_addapp.cgi", bundle, "POST", null);
            }
        }
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
        UiListener listener = this.listener;
        if (listener != null) {
            listener.onResult(token);
        }
    }
}
