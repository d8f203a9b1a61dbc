/*
 * Returns the size of the notebook named by the key, queried through the owning loader's account
 * with its options; any lookup exception passes to the caller.
 */
package com.evernote.ui;

import java.util.concurrent.Callable;

class NotebookCountCallable implements Callable {
    final NotebooksPreferenceFragment.NotebookSizeLoader owner;
    final String key;

    NotebookCountCallable(NotebooksPreferenceFragment.NotebookSizeLoader owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public Object call() throws Exception {
        return this.owner.account.notebooks().getNotebookSize(this.key, this.owner.options);
    }
}
