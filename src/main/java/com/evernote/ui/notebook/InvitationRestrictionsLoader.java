/*
 * Runnable that fetches invitation restrictions from the sync client into the share activity's
 * shareSettings; on any exception it shows dialog 1276, and open dialogs are dismissed after each
 * attempt.
 */
package com.evernote.ui.notebook;

class InvitationRestrictionsLoader implements Runnable {

  final NotebookShareActivity shareActivity;

  InvitationRestrictionsLoader(NotebookShareActivity activity) {
    shareActivity = activity;
  }

  @Override
  public void run() {
    try {
      shareActivity.shareSettings =
          shareActivity.getSyncer().getClient().getInvitationRestrictions();
    } catch (Exception e) {
      shareActivity.betterShowDialog(1276);
    } finally {
      shareActivity.dismissAllDialogs();
    }
  }
}
