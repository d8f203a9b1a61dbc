/*
 * Declares a remote-config experiment for the business card free trial that assigns
 * LinkedInIncentiveGroup values, defaulting to A_CONTROL. Eligibility comes from the current
 * account through isLocked.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.client.AccountManager

/**
 * Experiment for DRDNOTE-30178: business card with free trial.
 */
class BusinessCardFreeTrialExperiment(
        firebaseExperimentCoordinator: FirebaseConfigCoordinator,
        private val appAccountManager: AccountManager
) : FirebaseExperiment<LinkedInIncentiveGroup>(firebaseExperimentCoordinator) {
    override val experimentName = "DRDNOTE_30178_BusinessCardWithFreeTrial"
    override val defaultGroup = LinkedInIncentiveGroup.A_CONTROL
    override val groups  = LinkedInIncentiveGroup.values().toList()

    /**
     * The account is read twice per call. The result is true for premium accounts or when
     * marketing is disabled, so only a non-premium account with marketing enabled is unlocked.
     */
    override fun isLocked(): Boolean = appAccountManager.account.info().isPremium
            || !appAccountManager.account.info().isMarketingEnabled
}
