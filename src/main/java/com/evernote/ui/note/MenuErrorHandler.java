/*
 * Error consumer that logs the failure with no message and then updates the given template menu
 * item as if the answer were false.
 */
package com.evernote.ui.note;

import android.view.MenuItem;

import io.reactivex.functions.Consumer;

class MenuErrorHandler implements Consumer<Throwable> {
    final CeNoteFragment fragment;
    final MenuItem menuItem;

    MenuErrorHandler(CeNoteFragment fragment, MenuItem menuItem) {
        this.fragment = fragment;
        this.menuItem = menuItem;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        CeNoteFragment.LOG.error(null, throwable);
        fragment.updateTemplateItem(menuItem, false);
    }
}
