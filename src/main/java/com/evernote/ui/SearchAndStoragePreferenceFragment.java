/*
 * Settings screen for search and storage options. onCreate loads the preference XML and wires two
 * click handlers. ClearCache enqueues a cache-clearing job on EvernoteService. ClearHistory
 * deletes search-related rows through the account's content provider. onCreate then starts
 * HistoryPrefLoader on a new thread. onCreateView adds an upgrade footer under the preference
 * list, and onResume shows it only to accounts that are not premium.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import app.account.ServiceLevel;
import logging.Logger2;

public class SearchAndStoragePreferenceFragment extends EvernotePreferenceFragment {

    protected static final Logger2 LOG = Logger2.forClass(SearchAndStoragePreferenceFragment.class);
    protected Preference clearHistoryPref;
    protected View upsellContainer;
    protected TextView upsellUpgradeButton;
    protected Handler handler = new Handler();
    /**
     * Set in onDestroy to mark that this fragment has been destroyed.
     */
    protected boolean destroyed = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.searchandstorage_preferences);

        // Clear cache
        final Preference cachePref = findPreference("ClearCache");
        // The enabled check stops repeat requests: after the first click the preference is
        // disabled and its summary says cleaning is in progress.
        cachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                Tracker2.trackEvent("settings", "search", "clear_cache", 0L);
                final Preference cachePref = findPreference("ClearCache");
                if (cachePref.isEnabled()) {
                    Intent i = new Intent();
                    i.setAction("com.obnevio.action.CLEAR_CACHE");
                    // The intent names the account, so the service clears that account's cache,
                    // and the extra asks it to remove thumbnails too.
                    i.putExtra("EXTRA_REMOVE_THUMBNAILS", true);

                    // Set account into Intent
                    Global2.accountManager().putAccountInIntent(i, getAccount());

                    EvernoteJobIntentService.enqueue(EvernoteService.class, i);
                    EvernotePreferenceActivity.disablePreference(cachePref);
                    cachePref.setSummary(R.string.clear_local_summary_cleaning);
                }
                return true;
            }
        });

        // Clear search history

        clearHistoryPref = findPreference("ClearHistory");
        clearHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {
                try {
                    Tracker2.trackEvent("settings", "search", "clear_search_history", 0L);
                    // Four deletes run in this order: search history, linked search history,
                    // search definitions, then search results. If one throws, the rest are skipped
                    // and the error is only logged.
                    getAccount().provider().delete(ProviderUris.SearchHistoryUris.searchHistoryUri, null, null);
                    getAccount().provider().delete(ProviderUris.LinkedSearchHistoryUris.linkedSearchHistoryUri, null, null);
                    getAccount().provider().delete(ProviderUris.SearchDefinitionUris.searchDefinitionUri, null, null);
                    getAccount().provider().delete(ProviderUris.SearchResultUris.searchResultUri, null, null);
                } catch (Exception e) {
                    LOG.error("PreferenceKeys.CLEAR_HISTORY::", e);
                }
                // Disabled whether or not the deletes succeeded.
                clearHistoryPref.setEnabled(false);
                return true;
            }
        });

        // Runs HistoryPrefLoader on its own thread, passing it this fragment.
        new Thread(new HistoryPrefLoader(this)).start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        // Added as a list footer, so it scrolls below the last preference.
        View upsell = inflater.inflate(R.layout.search_upsell_layout, null, false);
        listView.addFooterView(upsell);

        upsellContainer = upsell.findViewById(R.id.search_upsell_container_view);
        upsellUpgradeButton = (TextView) upsell.findViewById(R.id.search_upsell_upgrade_button);
        return root;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView("/searchSettings");
        // Update whether or not you're a premium user
        upsellContainer.setVisibility((getAccount().info().isPremium())
                ? View.GONE
                : View.VISIBLE);

        // Set again on each resume. The new listener replaces the earlier one.
        upsellUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the upgrade screen
                preferenceActivity.startTierCarousel(ServiceLevel.PREMIUM, "perm_search_button_settings", "SEARCH");
            }
        });
    }
}
