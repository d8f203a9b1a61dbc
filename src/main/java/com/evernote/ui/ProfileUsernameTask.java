/*
 * Saves the profile. It uploads a pending photo, validates the full name from the edit field,
 * sends the name to the service and starts a sync. On completion, it reports the outcome, stores
 * an accepted name on the account, broadcasts a user sync event and closes the activity.
 */
package com.evernote.ui;

import android.content.Intent;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import android.utils.ContextExtensionsKt;

import java.util.regex.Pattern;

class ProfileUsernameTask implements AsyncTaskWorker {

    final ProfileActivity activity;

    ProfileUsernameTask(ProfileActivity a) {
        activity = a;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public Object call() throws Exception {

        // Read once, so the same text is validated, sent and returned.
        String serverUsername = activity.fullNameEdit.getText().toString();

        try {
            if (activity.photoBitmap != null) {
                // The photo is uploaded before the name is checked, so a rejected name still
                // leaves the new photo sent.
                activity.compressAndUploadPhoto();
            }
            // A valid name has 1 to 255 characters, none of them a control, line separator or
            // paragraph separator character.
            Boolean lengthOk = serverUsername.length() >= 1 && serverUsername.length() <= 255;
            if (lengthOk == false || !Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$").matcher
                    (serverUsername).matches()) {
                // A too-long name is truncated when its first 255 characters are valid; for
                // example, a clean 300-character name is saved as its first 255. An empty name, or
                // one with a forbidden character in range, throws IllegalArgumentException.
                if (serverUsername.length() > 255 && Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$")
                        .matcher(serverUsername.substring(0, 255)).matches()) {
                    serverUsername = serverUsername.substring(0, 255);
                    EvernoteService.getSessionForAccount(activity.getAccount()).setUserFullName(serverUsername);
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                EvernoteService.getSessionForAccount(activity.getAccount()).setUserFullName(serverUsername);
            }
        } finally {
            // In finally, so the sync starts even when the upload or the validation throws.
            SyncService.startSync(EvernoteService.getSessionForAccount(activity.getAccount()));
        }
        return serverUsername;
    }

    @Override
    public void onCompleted(Exception ex, Object result) {
        String serverUsername = (String) result;
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.progressDialog.dismiss();
        }

        // A failed call may give no result, so the edit text is used for the messages below.
        if (serverUsername == null) {
            serverUsername = activity.fullNameEdit.getText().toString();
        }

        if (ex != null) {
            ProfileActivity.LOGGER.error("Failed to commit new profile info to server", ex);

            if (!activity.isFinishing() && !activity.destroyed) {
                // An IllegalArgumentException with an empty name shows the too-short message with
                // N set to 1. Other IllegalArgumentExceptions show the invalid-username message,
                // and any other error shows the generic profile error.
                ToastUtils.showText((ex instanceof IllegalArgumentException)
                        ? (serverUsername.length() < 1)
                        ? activity.helper.format(R.string.plural_username_too_short, "N", Integer
                        .toString
                                (1))
                        : Evernote.getAppContext().getString(R.string.invalid_username)
                        : Evernote.getAppContext().getString(R.string.profile_error), Toast
                        .LENGTH_LONG);
            }

        } else {
            // Warns that the saved name was cut to 255 characters.
            if (activity.fullNameEdit.getText().toString().trim().length() > 255) {
                ToastUtils.showText(activity.helper.format(R.string.plural_username_too_long, "N",
                        Integer.toString(255)), Toast.LENGTH_LONG);
                ProfileActivity.LOGGER.warn("Setting display name to truncated username", null);
            }
            activity.getAccount().info().setUsername(serverUsername);
        }
        // Broadcast that the user info was synced.
        ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.USER_SYNC"));

        // Runs after both success and failure, following the broadcast.
        activity.finish();
    }
}
