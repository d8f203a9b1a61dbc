/*
 * Dagger members injector for NotebookFragment. injectMembers takes one instance from each of the
 * three providers and stores them in the fragment's pluralsFormatter, upsellTestA and upsellTestB
 * fields. Each static helper sets a single field and can be called on its own. Whether get returns
 * a new instance or a shared one depends on how each binding is scoped.
 */
package com.evernote.ui.notebook;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment;
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment;

public final class NotebookFragmentMembersInjector implements dagger.MembersInjector<NotebookFragment> {
  private final javax.inject.Provider<PluralFormatter> pluralsFormatterProvider;
  private final javax.inject.Provider<OfflineNbIncentiveExperiment> gtmGroupProvider;
  private final javax.inject.Provider<OfflineNbHeadlineExperiment> gtmTestProvider;

  public NotebookFragmentMembersInjector(javax.inject.Provider<PluralFormatter> pluralsFormatterProvider, javax.inject.Provider<OfflineNbIncentiveExperiment> gtmGroupProvider, javax.inject.Provider<OfflineNbHeadlineExperiment> gtmTestProvider) {
    this.pluralsFormatterProvider = pluralsFormatterProvider;
    this.gtmGroupProvider = gtmGroupProvider;
    this.gtmTestProvider = gtmTestProvider;
  }

  @Override
  public void injectMembers(NotebookFragment instance) {
    injectPlurals(instance, pluralsFormatterProvider.get());
    injectGtmGroup(instance, gtmGroupProvider.get());
    injectGtmTest(instance, gtmTestProvider.get());
  }

    public static void injectPlurals(NotebookFragment instance, PluralFormatter pluralsFormatter) {
        instance.pluralsFormatter = pluralsFormatter;
    }

    /**
     * The incentive experiment goes into upsellTestA and the headline experiment goes into
     * upsellTestB.
     */
    public static void injectGtmGroup(NotebookFragment instance, OfflineNbIncentiveExperiment gtmGroup) {
        instance.upsellTestA = gtmGroup;
    }

    public static void injectGtmTest(NotebookFragment instance, OfflineNbHeadlineExperiment gtmTest) {
        instance.upsellTestB = gtmTest;
    }
}
