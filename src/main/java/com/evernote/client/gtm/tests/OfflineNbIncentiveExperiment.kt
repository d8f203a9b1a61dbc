/*
 * Declares a remote-config experiment that offers both OfflineNbIncentiveGroup values and defaults
 * to A_CONTROL. The current account decides through isLocked whether it applies.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.client.AccountManager

class OfflineNbIncentiveExperiment(
    firebaseExperimentCoordinator: FirebaseConfigCoordinator,
    private val appAccountManager: AccountManager
) : FirebaseExperiment<OfflineNbIncentiveGroup>(firebaseExperimentCoordinator) {

    override val experimentName = "DRDNOTE_30186_OfflineNBIncentive"
    override val defaultGroup = OfflineNbIncentiveGroup.A_CONTROL
    override val groups  = OfflineNbIncentiveGroup.values().toList()

    /**
     * Premium accounts and accounts with marketing disabled are locked. Every other account is
     * unlocked.
     */
    override fun isLocked(): Boolean = appAccountManager.account.info().isPremium
            || !appAccountManager.account.info().isMarketingEnabled
}
