/*
 * Negative-button handler for the same dialog. It dismisses only dialog 4726 and never calls
 * removeParticipants, so the selected participants stay selected.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

  DialogDismissListener(MessageThreadInfoFragment fragment) {
    this.fragment = fragment;
  }

  final MessageThreadInfoFragment fragment;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.betterRemoveDialog(4726);
  }
}
