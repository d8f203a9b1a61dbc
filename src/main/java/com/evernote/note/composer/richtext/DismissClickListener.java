/*
 * Shared, stateless dialog listener that dismisses the dialog for any button; use INSTANCE,
 * because the constructor is private.
 */
package com.evernote.note.composer.richtext;

import android.content.DialogInterface;


public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
