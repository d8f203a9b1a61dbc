/*
 * Cancel handler for the thread info fragment's dialog. A cancelled dialog is logged, then the
 * fragment's host activity is finished, so the user leaves the screen.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class InfoDialogCancelListener implements DialogInterface.OnCancelListener {

  InfoDialogCancelListener(MessageThreadInfoFragment fragment) {
    this.fragment = fragment;
  }

  final MessageThreadInfoFragment fragment;

  @Override
  public void onCancel(DialogInterface dialog) {
    MessageThreadInfoFragment.log.debug("Dialog cancelled, so exit", null);
    fragment.mActivity.finish();
  }
}
