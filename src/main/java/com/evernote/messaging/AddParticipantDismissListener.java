/*
 * Button handler for the add-participant activity's dialog. It only clears the activity's dialogs
 * and starts no add, so choosing it drops the pending action.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class AddParticipantDismissListener implements DialogInterface.OnClickListener {

  AddParticipantDismissListener(AddParticipantActivity activity) {
    this.activity = activity;
  }

  final AddParticipantActivity activity;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.betterRemoveAllDialogs();
  }
}
