/*
 * A PreferenceFragment hosted by an EvernotePreferenceActivity, which it captures in onCreate and
 * registers itself with on every resume. After super builds the view, it pads the preference list
 * from dimension resources and removes its dividers. getAccount prefers the host activity's
 * account, then the one named by the fragment arguments, then the default account.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class EvernotePreferenceFragment extends PreferenceFragment {

    public static final Logger2 LOG = new Logger2("EvernotePreferenceFragment", null);
    protected EvernotePreferenceActivity preferenceActivity;

    private ListView listView;

    @NonNull
    protected Account getAccount() {
        if (preferenceActivity != null) {
            return preferenceActivity.getAccount();
        }
        // Used only when no host activity has been set, for example before onCreate.
        Account account = Global2.accountManager().getAccount(getArguments());
        if( account == null ) {
            account = Global2.accountManager().getAccount();
        }
        return account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an EvernotePreferenceActivity.
        preferenceActivity = (EvernotePreferenceActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) v.findViewById(android.R.id.list);
        applyListPadding(listView);
        return v;
    }

    protected void applyListPadding(ListView listView) {
        if (listView == null) {
            return;
        }
        // With clipping off, rows scroll through the bottom padding instead of stopping above it.
        listView.setClipToPadding(false);
        // Reads resources through preferenceActivity, so this must run after onCreate has set it.
        final int horizontalPadding = preferenceActivity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding);
        listView.setPadding(horizontalPadding, 0, horizontalPadding, preferenceActivity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_bottom_padding));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (preferenceActivity != null) {
            // Re-registered on each resume, so the activity's current fragment follows the one the
            // user returns to.
            preferenceActivity.setCurrentFragment(EvernotePreferenceFragment.this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //remove divider for list view
        if (listView != null) {
            // listView was found in onCreateView, which runs before onViewCreated.
            listView.setDivider(null);
        }
    }
}
