/*
 * Sets each emitted value, cast to String, as the summary of the notebooks preference fragment's
 * notebook preference.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class NotebookSummaryConsumer2 implements Consumer {

    final NotebooksPreferenceFragment preferenceFragment;

    NotebookSummaryConsumer2(NotebooksPreferenceFragment preferenceFragment) {
        this.preferenceFragment = preferenceFragment;
    }

    @Override
    public void accept(Object o) throws Exception {
        preferenceFragment.notebookPreference.setSummary((String) o);
    }
}
