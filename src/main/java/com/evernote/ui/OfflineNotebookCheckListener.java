package com.evernote.ui;

import android.widget.CompoundButton;

import com.evernote.client.Account;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;

/**
 * The offline switch on the notebook cover of the note list. Without the offline notebook feature
 * the switch goes back off and the offline notebook dialog explains it; otherwise the notebook is
 * kept offline or released, off the main thread.
 */
class OfflineNotebookCheckListener implements CompoundButton.OnCheckedChangeListener {

    final NoteListFragment fragment;

    OfflineNotebookCheckListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
        final Account account = fragment.getAccount();
        if (!Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, account)) {
            if (isChecked) {
                fragment.getOfflineSwitch().setCheckedDontNotify(false);
            }
            fragment.betterShowDialog(2131);
            return;
        }
        final String guid = fragment.getNotebookGuid();
        final boolean linked = fragment.isLinked();
        new Thread(new Runnable() {
            @Override
            public void run() {
                account.notebookHelper().setNotebookOffline(guid, linked, isChecked);
            }
        }).start();
    }
}
