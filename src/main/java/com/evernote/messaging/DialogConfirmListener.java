/*
 * Positive-button handler for the thread info fragment's removal dialog. It removes the selected
 * participants first, then dismisses the dialog registered under id 4726.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

  DialogConfirmListener(MessageThreadInfoFragment fragment) {
    this.fragment = fragment;
  }

  final MessageThreadInfoFragment fragment;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.removeParticipants();
    fragment.betterRemoveDialog(4726);
  }
}
