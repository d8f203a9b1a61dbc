/*
 * Declares a remote-config experiment for the offline notebook headline that offers both
 * OfflineNbHeadlineGroup values and defaults to A_CONTROL. Eligibility depends on the current
 * account.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.client.AccountManager

class OfflineNbHeadlineExperiment(firebaseExperimentCoordinator: FirebaseConfigCoordinator,
                                  private val appAccountManager: AccountManager
) : FirebaseExperiment<OfflineNbHeadlineGroup>(firebaseExperimentCoordinator) {

    override val experimentName = "DRDNOTE_30201_OfflineNBHeadline"
    override val defaultGroup = OfflineNbHeadlineGroup.A_CONTROL
    override val groups  = OfflineNbHeadlineGroup.values().toList()

    /**
     * Locked when the account is premium or marketing is disabled. For example, a free account
     * with marketing on is unlocked.
     */
    override fun isLocked(): Boolean = appAccountManager.account.info().isPremium
            || !appAccountManager.account.info().isMarketingEnabled
}
