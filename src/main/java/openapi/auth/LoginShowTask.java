/*
 * Reports an action and loads the native library on the thread that runs the task, then posts the
 * dialog choice to the activity's UI thread. There the isJniOk flag is read only after that load,
 * so it decides between the login dialog and the download dialog.
 */
package openapi.auth;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.open.web.security.JniInterface;

import dialog.DownloadDialog;
import logging.Logger2;
import util.ActionResolver;
import ui.UiListener;

/**
 * Shows the login dialog on the activity's UI thread. When JniInterface.isJniOk is false, it shows a
 * download dialog instead.
 */
class LoginShowTask implements Runnable {
    /**
     * Callback handed unchanged to whichever dialog is shown.
     */
    final UiListener callback;
    final String appId;
    final AuthAgent owner;

    LoginShowTask(AuthAgent owner, String appId, UiListener callback) {
        this.owner = owner;
        this.appId = appId;
        this.callback = callback;
    }
    

    @Override
    public void run() {
        ActionResolver.report(AuthAgent.ACTION_REPORT_ID, AuthAgent.ACTION_REPORT_NAME, 5);
        JniInterface.loadSo();
        // Without an activity there is nowhere to show a dialog, so the task ends after the report
        // and the library load without invoking the callback.
        if (this.owner.activityRef == null) {
            return;
        }
        Activity activity = this.owner.activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (JniInterface.isJniOk) {
                        Dialog dialog = new LoginDialog(activity, "action_login", LoginShowTask.this.appId, LoginShowTask.this.callback, LoginShowTask.this.owner.appId);
                        // The dialog is shown only while the activity is not finishing; otherwise
                        // it is built but dropped unshown, and this task gives the callback no
                        // result.
                        if (!activity.isFinishing()) {
                            dialog.show();
                            return;
                        }
                        return;
                    }
                    Logger2.log(android.util.Log.WARN, "openSDK_LOG.AuthAgent", null, "OpenUi, secure so load failed, goto download QQ.");
                    // The download dialog opens the owner's URL built from an empty string and
                    // reuses the same callback.
                    Dialog dialog2 = new DownloadDialog(activity, "", LoginShowTask.this.owner.buildUrl(""), LoginShowTask.this.callback, LoginShowTask.this.owner.appId);
                    if (!activity.isFinishing()) {
                        dialog2.show();
                    }
                }
            });
        }
    }
}
