/*
 * Dialog button handler that clears every dialog the thread info fragment is showing and takes no
 * other action.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class RemoveAllDialogsListener implements DialogInterface.OnClickListener {

  RemoveAllDialogsListener(MessageThreadInfoFragment fragment) {
    this.fragment = fragment;
  }

  final MessageThreadInfoFragment fragment;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.betterRemoveAllDialogs();
  }
}
