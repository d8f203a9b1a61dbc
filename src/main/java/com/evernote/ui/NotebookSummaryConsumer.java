/*
 * Rx consumer that sets each emitted string as the summary of the notebooks screen's summary
 * preference, and skips it while that preference is null.
 */
package com.evernote.ui;

import android.preference.Preference;

class NotebookSummaryConsumer implements io.reactivex.functions.Consumer {

    final NotebooksPreferenceFragment fragment;

    NotebookSummaryConsumer(NotebooksPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) throws Exception {

        // Every item must be a String or this cast throws ClassCastException.
        String s = (String) o;
        Preference preference = fragment.summaryPreference;
        if (preference != null) {
            preference.setSummary(s);
        }
    }
}
