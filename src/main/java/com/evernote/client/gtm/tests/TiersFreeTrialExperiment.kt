/*
 * Declares a remote-config experiment for tier free trials, defaulting to A_CONTROL. It unlocks
 * only basic accounts whose trial began at least seven days ago and that have marketing enabled.
 */
package com.evernote.client.gtm.tests

import account3.ServicePlan
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.client.AccountManager
import java.util.concurrent.TimeUnit

class TiersFreeTrialExperiment(
        firebaseExperimentCoordinator: FirebaseConfigCoordinator,
        private val accountManager: AccountManager
) : FirebaseExperiment<TiersFreeTrialGroup>(firebaseExperimentCoordinator) {
    override val experimentName = "DRDNOTE_30212_TiersFreeTrialExperiment"
    override val defaultGroup = TiersFreeTrialGroup.A_CONTROL
    override val groups = TiersFreeTrialGroup.values().toList()

    override fun isLocked(): Boolean {
        val account = accountManager.account
        // Any plan other than BASIC is locked before the account info is read.
        if (ServicePlan.BASIC != account.accountType) {
            return true
        }

        // basic users who are subscribed and whose trial started at least 7 days ago are not locked
        val now = System.currentTimeMillis()
        // With a trial started three days ago, the elapsed time is about 259,200,000 ms, below the
        // 604,800,000 ms limit. The trial is not yet expired, so the account stays locked.
        val isTrialExpired = now - account.info().trialStartTime() >= TimeUnit.DAYS.toMillis(7)
        return !(isTrialExpired && account.info().isMarketingEnabled)
    }
}
