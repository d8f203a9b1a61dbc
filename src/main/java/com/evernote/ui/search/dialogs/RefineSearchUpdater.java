package com.evernote.ui.search.dialogs;

/**
 * A Runnable that will update spinners when triggered
 */
class RefineSearchUpdater implements Runnable {
    final RefineSearchDialogFragment fragment;

    RefineSearchUpdater(RefineSearchDialogFragment refineSearchFragment) {
        fragment = refineSearchFragment;
    }

    /**
     * The cases follow the fragment's list type numbers. Types 5 and above 6 load nothing, yet
     * still refresh and set up the spinner.
     */
    @Override
    public void run() {
        //load the options for the current list type
        switch (fragment.listType) {
            case 0:
                fragment.loadTagOptions();
                break;
            case 1:
                fragment.loadNotebookOptions();
                break;
            case 3:
                fragment.loadDateOptions();
                break;
            case 2:
            case 4:
            case 6:
                fragment.loadItemOptions();
                break;
        }
        //refresh the display
        fragment.updateMultiSelect();
        // Resets the chosen category to the initial one on every run, so any selection made before
        // the reload is discarded.
        fragment.selectedCategory = fragment.initialCategory;
        //finish the setup through the handler
        fragment.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        fragment.setupSpinner();
                        fragment.initAdapter();
                    }
                });
    }
}
