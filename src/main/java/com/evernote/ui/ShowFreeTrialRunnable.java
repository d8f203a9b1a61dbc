/*
 * Opens the free-trial interstitial from the note list when
 * FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle() allows it, recording first that
 * it was shown.
 */
package com.evernote.ui;

import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;

class ShowFreeTrialRunnable implements Runnable {

    final NoteListFragment fragment;

    ShowFreeTrialRunnable(NoteListFragment noteListFragment) {
        fragment = noteListFragment;
    }

    public void run() {
        if (FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle()) {
            com.evernote.PreferenceRegistry.freeTrialInterstitialShown.setValue(Boolean.TRUE);
            NoteListFragment.openFreeTrialInterstitial(fragment);
        }
    }
}
