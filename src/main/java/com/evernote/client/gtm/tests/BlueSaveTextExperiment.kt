/*
 * Declares a remote-config experiment for the blue Save text, giving its config key, falling back
 * to A_CONTROL and offering every BlueSaveTextGroup value, with no locking rule of its own.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseExperiment

/** Experiment for DRDNOTE-30231: blue "Save" text */
class BlueSaveTextExperiment(firebaseExperimentCoordinator: FirebaseConfigCoordinator) :
        FirebaseExperiment<BlueSaveTextGroup>(firebaseExperimentCoordinator) {
    override val experimentName = "DRDNOTE_30231_BlueSaveText"
    override val defaultGroup = BlueSaveTextGroup.A_CONTROL
    override val groups = BlueSaveTextGroup.values().toList()
}
