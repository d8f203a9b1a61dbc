package com.evernote.ui;

import android.os.Bundle;

import com.evernote.client.AccountInfo2;
import com.obnevio.oldEverTask.R;

/**
 * Settings page "Account info": who is signed in, the service level, and the way to delete the
 * account.
 */
public class AccountInfoPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_info_preferences);
        findPreference("DELETE_ACCOUNT").setOnPreferenceClickListener(new DeleteAccountClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountInfo2 info = getAccount().info();
        findPreference("USERNAME").setSummary(info.getUsername());
        findPreference("EMAIL").setSummary(info.getEmail());
        findPreference("SERVICE_LEVEL").setSummary(String.valueOf(info.getServiceLevel()));
    }
}
