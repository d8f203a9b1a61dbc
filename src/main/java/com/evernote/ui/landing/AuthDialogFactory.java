/*
 * Builds the two dialogs that auth fragments request by numeric id: a please-wait spinner, and an
 * error alert whose HTML text comes from the host activity's msDialogMessage. The host must be a
 * BetterFragmentActivity that also implements AuthFlowHost and BootstrapHost. The alert and the
 * host share msDialogMessage: the alert is built only while it is non-null, and closing the alert
 * by OK or by cancel removes dialog 2 and clears the message.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.oldEverTask.R;

/**
 *  Fragments whose host implements AuthFlowHost and BootstrapHost can use this to create auth dialogs.
 */
abstract class AuthDialogFactory<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost> extends BaseAuthFragment<T> {

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1: {
                // Indeterminate and not cancelable, so back cannot close it and whoever shows it
                // must remove it.
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(activity.getString(R.string.please_wait));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                return dialog;
            }
            case 2: {
                // When the message is null this case falls out of the switch to the null return
                // below.
                if (activity.msDialogMessage != null) {
                    return new AlertDialog.Builder(activity)
                            .setTitle(R.string.register_error)
                            .setMessage(Html.fromHtml(activity.msDialogMessage))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removing the dialog before clearing the message means a
                                    // later request for id 2 builds again only if a new message
                                    // was set.
                                    removeDialog(2);
                                    activity.msDialogMessage = null;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    removeDialog(2);
                                    activity.msDialogMessage = null;
                                }
                            }).create();
                }
            }
        }
        // Reached for any id other than 1 or 2, and for id 2 with no message.
        return null;
    }

}
