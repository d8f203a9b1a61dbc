/*
 * Success consumer that passes each emitted boolean to the fragment, which updates the given
 * template menu item with it.
 */
package com.evernote.ui.note;

import android.view.MenuItem;

import io.reactivex.functions.Consumer;

class MenuCheckUpdater implements Consumer<Boolean> {
    final CeNoteFragment fragment;
    final MenuItem menuItem;

    MenuCheckUpdater(CeNoteFragment fragment, MenuItem menuItem) {
        this.fragment = fragment;
        this.menuItem = menuItem;
    }

    @Override
    public void accept(Boolean show) throws Exception {
        fragment.updateTemplateItem(menuItem, show);
    }
}
