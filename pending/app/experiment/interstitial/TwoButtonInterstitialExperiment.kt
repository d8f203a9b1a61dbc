package app.experiment.interstitial

import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseExperiment

class TwoButtonInterstitialExperiment(
    firebaseExperimentCoordinator: FirebaseConfigCoordinator
) : FirebaseExperiment(firebaseExperimentCoordinator) {

    override fun getExperimentName(): String {
        return experimentName
    }

    override fun getDefaultGroup(): ExperimentGroup {
        return defaultGroup
    }

    override fun getGroups(): List<TwoButtonGroup> {
        return groups
    }

    companion object {
        /**
         * The experiment name is the key the remote config is looked up by, so renaming it splits
         * users from their current assignment.
         */
        private const val experimentName = "DRDNOTE_30027_Two_Button_Interstitial"
        /**
         * Control is the fallback group when no remote assignment is available.
         */
        private val defaultGroup = TwoButtonGroup.A_CONTROL
        /**
         * Every enum constant is offered, so adding a constant adds a live group.
         */
        private val groups = TwoButtonGroup.values().toList()
    }
}
