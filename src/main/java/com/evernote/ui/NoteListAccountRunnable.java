/*
 * Refreshes the marketing card for the note list fragment's account, which is read when the
 * runnable runs, not when it is built.
 */
package com.evernote.ui;

import promotion.PromotionManager;

class NoteListAccountRunnable implements Runnable {
    final NoteListFragment fragment;

    NoteListAccountRunnable(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void run() {
        PromotionManager.refreshMarketingCard(fragment.getAccount());
    }
}
