package com.evernote.ui;

import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment;
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment;

import injection.FieldInjector;
import reactive.BiCombiner;

/**
 * Sets the dependencies of NoteListFragment, and also works as a combiner that adds two integers.
 */
public class NoteListFragmentInjector implements FieldInjector, BiCombiner {
    /**
     * The activity argument is not used.
     */
    public NoteListFragmentInjector(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {

    }

    public static void setExperimentFirebase(NoteListFragment noteListFragment, FirebaseConfigCoordinator firebaseConfigCoordinator) {
        noteListFragment.firebaseConfig = firebaseConfigCoordinator;
    }


    public static void setPlurals(NoteListFragment noteListFragment, PluralFormatter pluralFormatter) {
        noteListFragment.plurals = pluralFormatter;
    }

    public static void setGtmTest(NoteListFragment noteListFragment, OfflineNbIncentiveExperiment offlineNbIncentiveExperiment) {
        noteListFragment.offlineNbIncentiveExperiment = offlineNbIncentiveExperiment;
    }

    public static void setGtmTestGroup(NoteListFragment noteListFragment, OfflineNbHeadlineExperiment offlineNbHeadlineExperiment) {
        noteListFragment.offlineNbHeadlineExperiment = offlineNbHeadlineExperiment;
    }

    @Override
    public Object add(Object num, Object num2) throws Exception {
        return ((Integer) num).intValue() + ((Integer) num2).intValue();
    }
}
