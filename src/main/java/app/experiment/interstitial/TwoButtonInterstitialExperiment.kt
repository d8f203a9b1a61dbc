/*
 * Defines a Firebase-backed experiment whose name, default group and group list come from private
 * constants in its companion object. The overridden properties only forward to those constants, so
 * every instance reports A_CONTROL as the default and both TwoButtonGroup values, in declaration
 * order, as its groups.
 */
package app.experiment.interstitial

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseExperiment

class TwoButtonInterstitialExperiment(
    firebaseExperimentCoordinator: FirebaseConfigCoordinator
) : FirebaseExperiment<TwoButtonGroup>(firebaseExperimentCoordinator) {

    override val experimentName: String
        get() = Companion.experimentName

    override val defaultGroup: TwoButtonGroup
        get() = Companion.defaultGroup

    override val groups: List<TwoButtonGroup>
        get() = Companion.groups

    companion object {
        private const val experimentName = "DRDNOTE_30027_Two_Button_Interstitial"
        private val defaultGroup = TwoButtonGroup.A_CONTROL
        private val groups = TwoButtonGroup.values().toList()
    }
}
