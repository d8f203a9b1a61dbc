/*
 * Sends email invitations for the activity's notebook: one invitee per entered email with the
 * chosen privilege and the sharer's user id, plus the typed message, sent through the activity's
 * share session. When the result has no errors, it posts UI work that clears the sending flag,
 * tracks the event, shows a count toast and finishes the activity with an update flag. A thrown
 * exception or reported error instead leads to the failure dialog, after all dialogs are
 * dismissed.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.search.SharingChanges;
import app.search.InvitedMember;
import app.search.PrivilegeChangeResult;
import app.account2.IdentityType;
import types.RecipientUserIdentity;

class ShareInviteRunnable implements Runnable {
    final NotebookShareActivity activity;
    ShareInviteRunnable(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Exception error = null;

        try {
            SharingChanges request = new SharingChanges();
            // Each email becomes its own invitee, identified by email type with the email as its
            // string identifier.
            for (String email : activity.emails) {
                InvitedMember invitee = new InvitedMember();
                invitee.setPrivilege(activity.privilegeLevel);
                invitee.setDisplayName(email);
                invitee.setSharerUserId(activity.getAccount().getInfo().getUserId());

                RecipientUserIdentity identity = new RecipientUserIdentity();
                identity.setType(IdentityType.EMAIL);
                identity.setStringIdentifier(email);
                invitee.setRecipientUserIdentity(identity);

                request.addToInvitationsToCreateOrUpdate(invitee);
            }
            request.setInviteMessage(activity.messageEditText.getText().toString());

            PrivilegeChangeResult result = activity.getSyncer().sendInvitations(request);

            // A null or empty error list counts as success; any entry at all sends the whole batch
            // down the failure path.
            if (result.getErrors() == null || result.getErrors().size() == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.sending = false;

                        Tracker2.trackEvent("notebook", "invitation_sent",
                                activity.permissionPickerText.getText().toString(), activity.emails.size());

                        ToastUtils.showText(activity.plurals.format(R.string.plural_number_offline_notebooks, "N",
                                Integer.toString(activity.emails.size())), Toast.LENGTH_SHORT);

                        new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL);

                        // The result intent carries EXTRA_UPDATE_SETTINGS=true back to the
                        // starting activity together with RESULT_OK.
                        Intent result = new Intent();
                        result.putExtra("EXTRA_UPDATE_SETTINGS", true);
                        activity.setResult(Activity.RESULT_OK, result);
                        activity.finish();
                    }
                });
            } else {
                // Reported errors are turned into an exception so the same check below shows the
                // failure dialog.
                error = new Exception(activity.getString(R.string.invitation_failed));
            }
        } catch (Exception e) {
            error = e;
        } finally {
            // Dialogs are dismissed whether sending succeeded, failed or threw.
            activity.dismissAllDialogs();
        }

        if (error != null) {
            // Shown only after dismissAllDialogs, so that call does not close the failure dialog
            // with id 1283.
            activity.betterShowDialog(1283);
        }
    }
}
