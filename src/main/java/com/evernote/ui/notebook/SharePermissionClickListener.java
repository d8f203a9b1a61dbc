/*
 * Opens a permission picker dialog for a notebook share and writes the chosen level back into the
 * share activity. It reads the activity's shareSettings, which InvitationRestrictionsLoader fills
 * in, to hide options that are not allowed. It pre-checks the entry for the current
 * privilegeLevel. On OK it stores the new level and updates the activity's picker label.
 */
package com.evernote.ui.notebook;

import app.account.NotebookPrivilegeLevel;

import android.view.View;

import com.obnevio.oldEverTask.R;

class SharePermissionClickListener implements View.OnClickListener {

  final NotebookShareActivity shareActivity;

  SharePermissionClickListener(NotebookShareActivity activity) {
    shareActivity = activity;
  }

  @Override
  public void onClick(View view) {
    // display a dialog for the user to specify permissions
    final SharePermissionDialog dialog =
        new SharePermissionDialog(
            shareActivity, shareActivity.getResources().getString(R.string.share_permissions));

    // hide the stop sharing option
    dialog.setViewVisibility(R.id.stop_sharing, View.GONE);

    // hide any options that the invitation restrictions forbid
    if (shareActivity.shareSettings != null) {
      // shareSettings stays null until the restrictions load succeeds, so before that every option
      // is shown.
      if (shareActivity.shareSettings.isNoSetFullAccess()) {
        dialog.setViewVisibility(R.id.can_edit_n_invite, View.GONE);
      }
      if (shareActivity.shareSettings.isNoSetModify()) {
        dialog.setViewVisibility(R.id.can_edit, View.GONE);
      }
      if (shareActivity.shareSettings.isNoSetReadPlusActivity()) {
        dialog.setViewVisibility(R.id.can_view, View.GONE);
      }
    }

    // set the check corresponding to the user's current privilege level
    switch (shareActivity.privilegeLevel) {
      // Both read levels map to the third (view) entry; a level not listed here leaves the
      // dialog's checked state as it was.
      case FULL_ACCESS:
        dialog.setCheckedState(true, false, false, false);
        break;
      case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
        dialog.setCheckedState(false, true, false, false);
        break;
      case READ_NOTEBOOK_PLUS_ACTIVITY:
      case READ_NOTEBOOK:
        dialog.setCheckedState(false, false, true, false);
        break;
    }

    dialog.show();

    // The dialog is captured as final so the inner listener can read its selectedViewId when OK is
    // pressed.
    dialog.setOkListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            // okay pressed, let's get the permission selected and go with it
            switch (dialog.selectedViewId) {
              case R.id.can_edit_n_invite:
                shareActivity.privilegeLevel = NotebookPrivilegeLevel.FULL_ACCESS;
                shareActivity.permissionPickerText.setText(R.string.can_edit_and_invite);
                break;
              case R.id.can_edit:
                shareActivity.privilegeLevel = NotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                shareActivity.permissionPickerText.setText(R.string.can_edit);
                break;
              case R.id.can_view:
                // Picking view always stores READ_NOTEBOOK_PLUS_ACTIVITY, so a user whose level
                // was READ_NOTEBOOK and who confirms the same checked option ends up with the
                // plus-activity level.
                shareActivity.privilegeLevel = NotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
                shareActivity.permissionPickerText.setText(R.string.can_view);
                break;
              // Any other selected id leaves privilegeLevel and the label unchanged, but the
              // dialog is still dismissed below.
              default:
                break;
            }

            dialog.dismiss();
          }
        });
    dialog.setCancelListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // nothing to do, just dismiss
            dialog.dismiss();
          }
        });
  }
}
