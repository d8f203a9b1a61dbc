/*
 * Click listener that holds the share activity and forwards every click on its view to that
 * activity's showContacts.
 */
package com.evernote.ui.notebook;

import android.view.View;

class ShareActionClickListener implements View.OnClickListener {

  final NotebookShareActivity shareActivity;

  ShareActionClickListener(NotebookShareActivity activity) {
    shareActivity = activity;
  }

  @Override
  public void onClick(View view) {
    shareActivity.showContacts();
  }
}
