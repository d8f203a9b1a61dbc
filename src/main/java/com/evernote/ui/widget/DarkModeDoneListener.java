/*
 * Handles toolbar menu clicks on the dark-mode screen. Tapping the done item opens a dialog
 * warning that the app will restart. Its apply button hands off to DarkModeConfirmListener and its
 * cancel button to CardHandler.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.oldEverTask.R;

class DarkModeDoneListener implements Toolbar.OnMenuItemClickListener {

    final DarkModePreferenceFragment fragment;

    DarkModeDoneListener(DarkModePreferenceFragment darkModePreferenceFragmet) {
        this.fragment = darkModePreferenceFragmet;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item != null) {
            int itemId = item.getItemId();
            if (itemId == R.id.dark_mode_done) {
                // A detached fragment has no activity, and then no dialog is shown.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    new ENAlertDialogBuilder(activity).setMessage(R.string.dark_mode_restart_app_tip)
                            .setPositiveButton(R.string.apply, new DarkModeConfirmListener(fragment, activity))
                            .setNegativeButton(R.string.cancel, new CardHandler(fragment))
                            .create().show();
                }
            }
        }
        // Returns true for every item, null and items other than done included, so the click is
        // always reported as handled.
        return true;
    }
}
