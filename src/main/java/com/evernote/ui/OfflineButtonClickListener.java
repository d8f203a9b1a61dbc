/*
 * Preference click that opens the tier carousel for the target service level. It highlights the
 * offline feature and passes a source string naming the settings button.
 */
package com.evernote.ui;

import android.preference.Preference;

import app.account.ServiceLevel;

class OfflineButtonClickListener implements Preference.OnPreferenceClickListener {

    final NotebooksPreferenceFragment fragment;
    final ServiceLevel target;

    OfflineButtonClickListener(NotebooksPreferenceFragment fragment, ServiceLevel target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.upsellHelper.showTierCarousel(target, "perm_offline_button_settings", "OFFLINE");
        // Returning true reports the click as handled.
        return true;
    }
}
