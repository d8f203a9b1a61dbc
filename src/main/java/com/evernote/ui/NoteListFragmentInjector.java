/*
 * Static setters that put injected dependencies into the fields of a note list fragment: a
 * Firebase config coordinator, a plural formatter and two offline notebook experiments. The class
 * is also an RxJava BiFunction that adds two integers, so it can act as a reducer that sums a
 * stream.
 */
package com.evernote.ui;

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment;
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment;


public class NoteListFragmentInjector implements io.reactivex.functions.BiFunction<Integer, Integer, Integer> {
    public NoteListFragmentInjector(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {

    }

    public static void injectFirebaseConfigCoordinator(NoteListFragment noteListFragment, FirebaseConfigCoordinator firebaseConfigCoordinator) {
        noteListFragment.experimentHelper = firebaseConfigCoordinator;
    }


    public static void injectPluralFormatter(NoteListFragment noteListFragment, PluralFormatter pluralFormatter) {
        noteListFragment.plurals = pluralFormatter;
    }

    /**
     * The incentive experiment goes to gtmTest and the headline experiment goes to gtmTest2.
     */
    public static void injectIncentiveExperiment(NoteListFragment noteListFragment, OfflineNbIncentiveExperiment offlineNbIncentiveExperiment) {
        noteListFragment.gtmTest = offlineNbIncentiveExperiment;
    }

    public static void injectHeadlineExperiment(NoteListFragment noteListFragment, OfflineNbHeadlineExperiment offlineNbHeadlineExperiment) {
        noteListFragment.gtmTest2 = offlineNbHeadlineExperiment;
    }

    @Override
    public Integer apply(Integer num, Integer num2) throws Exception {
        // Both values are unboxed and added as int, so a sum past Integer.MAX_VALUE wraps to a
        // negative number, and a null input throws.
        return num.intValue() + num2.intValue();
    }
}
