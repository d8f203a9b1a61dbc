package com.evernote.ui.notebook;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment;
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment;

/**
 * Field setters used by dependency injection; each writes one fragment field directly.
 */
public final class NotebookFragmentMembersInjector implements dagger.MembersInjector<NotebookFragment> {
    public static void injectPlurals(NotebookFragment instance, PluralFormatter pluralsFormatter) {
        instance.pluralsFormatter = pluralsFormatter;
    }

    public static void injectGtmGroup(NotebookFragment instance, OfflineNbIncentiveExperiment gtmGroup) {
        // The incentive experiment goes into upsellTestA and the headline experiment into
        // upsellTestB.
        instance.upsellTestA = gtmGroup;
    }

    public static void injectGtmTest(NotebookFragment instance, OfflineNbHeadlineExperiment gtmTest) {
        instance.upsellTestB = gtmTest;
    }
}
