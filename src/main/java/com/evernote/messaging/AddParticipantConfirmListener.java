/*
 * Button handler for the add-participant activity's dialog. It clears every dialog the activity is
 * showing first, and only then starts adding the chosen participants.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class AddParticipantConfirmListener implements DialogInterface.OnClickListener {

  /**
   * Holds the activity so the handler can reach its dialog and add methods when clicked.
   */
  AddParticipantConfirmListener(AddParticipantActivity activity) {
    this.activity = activity;
  }

  final AddParticipantActivity activity;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.betterRemoveAllDialogs();
    activity.startAddParticipants();
  }
}
