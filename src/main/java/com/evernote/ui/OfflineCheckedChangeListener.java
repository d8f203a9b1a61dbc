/*
 * Guards the offline switch on the new-notebook dialog: without the offline notebook feature it
 * shows the upgrade view instead of recording the choice.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;

class OfflineCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final NotebookNameDialog dialog;

    OfflineCheckedChangeListener(NotebookNameDialog notebookNameDialog) {
        dialog = notebookNameDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, dialog.account)) {
            // Unchecks the switch without notifying, so this listener is not re-entered and
            // offlineChecked keeps its previous value.
            if (isChecked) {
                dialog.offlineSwitch.setCheckedDontNotify(false);
            }
            dialog.upgradeView.setVisibility(View.VISIBLE);
        } else {
            dialog.offlineChecked = isChecked;
        }
    }
}
