/*
 * Reacts to a looked-up notebook name. When the name is non-empty and differs from the one already
 * known, the pending opener records the guid with that name, and it opens the notebook only if the
 * recording succeeds.
 */
package com.evernote.ui.notebook;

import android.text.TextUtils;

class NameCheckConsumer implements io.reactivex.functions.Consumer {

    final NotebookFragment.PendingNotebookOpener listener;
    final String currentName;
    final String notebookGuid;

    NameCheckConsumer(NotebookFragment.PendingNotebookOpener listener, String currentName, String notebookGuid) {
        this.listener = listener;
        this.currentName = currentName;
        this.notebookGuid = notebookGuid;
    }

    @Override
    public void accept(Object o) throws Exception {
        String maybeNb = (String) o;
        if (!TextUtils.isEmpty(maybeNb) && !maybeNb.equals(currentName)) {
            // Holding the listener's monitor keeps attachGuid and openPendingNotebook together
            // with respect to other code that locks the same listener.
            synchronized (listener) {
                if (listener.attachGuid(notebookGuid, maybeNb)) {
                    listener.openPendingNotebook(false);
                }
            }
        }
    }
}
