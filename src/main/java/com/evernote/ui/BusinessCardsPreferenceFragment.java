/*
 * Shows the business card settings for the account named in the launching intent: a
 * default-notebook entry and a LINKED_IN_AUTH entry built in code, plus an upsell footer. onCreate
 * resolves the account and registers a receiver for service level changes, which onDestroy
 * unregisters. onCreateView inflates the layout, builds the preference screen once and shows or
 * hides the upsell views; the receiver refreshes those views when the level changes. A result for
 * request code 1 carries a notebook guid and title that are saved to the account info and shown as
 * the entry's summary.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.account.ServiceLevel;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo3;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class BusinessCardsPreferenceFragment extends EvernotePreferenceFragment {

    protected static final Logger2 LOGGER = Logger2.forClass(BusinessCardsPreferenceFragment.class);

    /**
     * Resolved from the launching intent in onCreate; if it is invalid, the activity is finished
     * and nothing else in onCreate is set up.
     */
    private Account account;
    private PreferenceScreen preferenceScreen;
    private EvernotePreferenceCategory category;
    private BroadcastReceiver serviceLevelReceiver;
    private Intent launchIntent;

    /**
     * Found in onCreateView and null before that. updateUpsellViews checks for null, e.g. when a
     * service level broadcast arrives before the view exists.
     */
    protected View upsellContainer;
    protected View goPremiumText;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the notebook choice. The guid is passed to the account info as is,
        // even if absent, while the summary changes only when a title came back.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String nbGuid = data.getStringExtra("EXTRA_NB_GUID");
                    ((AccountInfo3) account.getInfo()).setDefaultBusinessCardNb(nbGuid);
                    String nbTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    if (nbTitle != null) {
                        Preference notebookPref = findPreference("DEFAULT_BUSINESS_CARD_NB");
                        notebookPref.setSummary(nbTitle);
                    }
                }
                break;
            // Any other request code goes to the base class.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = preferenceActivity.getApplicationContext();
        launchIntent = preferenceActivity.getIntent();
        account = Global2.accountManager().getAccountFromIntent(launchIntent);
        if (!account.isValid()) {
            ToastUtils.showResourceAtGravity(R.string.active_account_not_found, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            preferenceActivity.finish();
            return;
        }
        serviceLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the service level change action refreshes the views, which read isPremium
                // again from the account info.
                if ("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED".equals(intent.getAction())) {
                    updateUpsellViews();
                }
            }
        };
        preferenceActivity.registerReceiver(serviceLevelReceiver, new IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.business_cards_preference_fragment, container, false);

        // The screen is built only once per fragment instance, so a recreated view reuses the
        // existing preferences. category guards a second build the same way and only logs if that
        // case is hit.
        if (preferenceScreen == null) {
            preferenceScreen = getPreferenceManager().createPreferenceScreen(preferenceActivity);
            setPreferenceScreen(preferenceScreen);
            PreferenceScreen ps = preferenceScreen;

            // If the fragment is not added or is being removed, the screen stays empty apart from
            // the warning.
            if (!isAdded() || isRemoving()) {
                LOGGER.warn("loadPreferences - fragment is not attached; aborting!", null);
            } else if (category == null) {
                category = new EvernotePreferenceCategory(preferenceActivity);
                ps.addPreference(category);

                EvernotePreference pref = new EvernotePreference(preferenceActivity);
                pref.setKey("DEFAULT_BUSINESS_CARD_NB");
                pref.setTitle(R.string.default_business_card_notebook_pref_title);
                category.addPreference(pref);

                pref = new EvernotePreference(preferenceActivity);
                pref.setKey("LINKED_IN_AUTH");
                pref.setTitle(R.string.linked_in_pref_message);
                category.addPreference(pref);

            } else {
                LOGGER.info("loadPreferences - duplicate call to loadPreferences; attempting elegant recovery", null);
            }

        }

        // Looked up on every view creation, so the upsell views point at the current layout before
        // updateUpsellViews runs.
        upsellContainer = v.findViewById(R.id.business_cards_upsell_container_view);
        goPremiumText = v.findViewById(R.id.go_premium_text_view);

        updateUpsellViews();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy; the null check covers the early return in onCreate,
        // where no receiver was made.
        if (serviceLevelReceiver != null) {
            preferenceActivity.unregisterReceiver(serviceLevelReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracker2.trackPageView("/businessCardsSettings");
    }

    /**
     * Premium accounts get both upsell views hidden. Other accounts see both, and a click on the
     * text opens the tier carousel for PREMIUM; the click listener is set again on each call while
     * the account is not premium.
     */
    private void updateUpsellViews() {
        if (upsellContainer != null && goPremiumText != null) {
            View[] upsellViews = new View[]{upsellContainer, goPremiumText};
            if (account.getInfo().isPremium()) {
                for (View upsellView : upsellViews) {
                    upsellView.setVisibility(View.GONE);
                }
            } else {
                for (View upsellView : upsellViews) {
                    upsellView.setVisibility(View.VISIBLE);
                }
                goPremiumText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preferenceActivity.startTierCarousel(ServiceLevel.PREMIUM, "ctxt_businesscard_settings_footer", "SCAN_BIZ_CARDS");
                    }
                });
            }
        }
    }

}
