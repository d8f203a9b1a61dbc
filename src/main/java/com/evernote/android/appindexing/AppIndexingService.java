/*
 * Runs as queued background work that rebuilds the app index for the notes of each account the
 * account manager returns, but only when the app-indexing feature is enabled and a period taken
 * from a split test has elapsed since the last run. The period arrives as a string and is parsed
 * to milliseconds. The last-run time is kept in a shared preference.
 */
package com.evernote.android.appindexing;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.PreferenceRegistry;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.util.AppIndexManager;
import com.evernote.util.AppServices;
import com.evernote.util.FeatureAvailabilityChecker;

import logging.Logger2;

import app.props.BuildProperties;

public class AppIndexingService extends EvernoteJobIntentService {
    protected static final Logger2 LOG = new Logger2("AppIndexingService", null);
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        BuildProperties.initialize(getApplicationContext());
        if (!AppServices.features().isFeatureEnabled(FeatureAvailabilityChecker.FeatureType.APP_INDEXING)) {
            return;
        }
        String schedule = SplitTestManager.getSplitTest().getValue(GtmExperiment.APP_INDEX_SERVICE_PERIOD, true, true);
        int milliseconds = 0;
        try {
            // A null or non-numeric value makes parsing throw, which leaves milliseconds at 0; for
            // example "abc" is logged and then checked as a period of 0.
            milliseconds = Integer.valueOf(schedule);
        } catch (Exception e) {
            LOG.warn("***** APPINDEXSERVICE: Failed to parse period string, defaulting to 0. string:" + schedule, null);
        }
        if (PreferenceRegistry.appIndexLastIndexed.isExpired(milliseconds)) {
            // The timestamp is saved before indexing starts, so if indexing throws partway through
            // the accounts, the run still counts and the next one waits for a full period.
            PreferenceRegistry.appIndexLastIndexed.setValue(System.currentTimeMillis());
            LOG.info("***** APPINDEXSERVICE: Build index for existing notes. Period " + schedule + " ms has passed.", null);
            for (Account account : AppServices.accountManager().getAccounts()) {
                AppIndexManager.getIndexer().indexAllNotes(account);
            }
        } else {
            LOG.debug("***** APPINDEXSERVICE: " + schedule + " ms has not yet elapsed. Skipping. ", null);
        }
    }
}
