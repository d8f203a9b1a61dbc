/*
 * Deferred task that, when run, asks the sharing-list fragment to show dialog 33.
 */
package com.evernote.sharing.profile;

class ShowSharingDialogRunnable implements Runnable {

    final ProfileSharingListFragment fragment;

    ShowSharingDialogRunnable(final ProfileSharingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.betterShowDialog(33);
    }
}
