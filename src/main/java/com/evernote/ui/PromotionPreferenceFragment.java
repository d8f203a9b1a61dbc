/*
 * Loads the promotion preference screen from XML and attaches click listeners to its two switches,
 * ENABLE_PROMOTION_TOP and ENABLE_PROMOTION_FLOAT. Each click sends a Tracker2 event with
 * set_multishot_on or set_multishot_off, chosen by the checkbox state read in the listener. The
 * static isTopEnabled and isFloatEnabled read the same two keys from AppPreferences and return
 * true when a key was never set.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;

public class PromotionPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.promotion_preferences);
        // The key must match an entry in promotion_preferences, and that preference must be an
        // EvernoteCheckBoxPreference, or the cast in the listener fails.
        findPreference("ENABLE_PROMOTION_TOP")
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // With android.preference, a checkbox toggles itself before this listener
                        // runs, so this is the state the click just produced.
                        boolean checked = ((EvernoteCheckBoxPreference) preference).isChecked();
                        if (checked) {
                            Tracker2.trackEvent("2020_double_11_promotion",
                                    "click_home_lottery_7_top", "set_multishot_on", null);
                        } else {
                            Tracker2.trackEvent("2020_double_11_promotion",
                                    "click_home_lottery_7_top", "set_multishot_off", null);
                        }
                        // Returning true marks the click as handled. The checkbox has already
                        // stored its new value.
                        return true;
                    }
                });
        // Works like the listener above, but for the ENABLE_PROMOTION_FLOAT checkbox, and its
        // events use the float label.
        findPreference("ENABLE_PROMOTION_FLOAT").setOnPreferenceClickListener
                (new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        boolean checked = ((EvernoteCheckBoxPreference) preference).isChecked();
                        if (checked) {
                            Tracker2.trackEvent("2020_double_11_promotion",
                                    "click_home_lottery_7_float", "set_multishot_on", null);
                        } else {
                            Tracker2.trackEvent("2020_double_11_promotion",
                                    "click_home_lottery_7_float", "set_multishot_off", null);
                        }
                        return true;
                    }
                });
    }


    /**
     * Reads the app context through a static accessor, so it can be called without a fragment
     * instance. A key that was never written counts as enabled.
     */
    public static boolean isTopEnabled() {
        return AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean
                ("ENABLE_PROMOTION_TOP", true);
    }

    /**
     * Uses the same default-true rule for the ENABLE_PROMOTION_FLOAT key.
     */
    public static boolean isFloatEnabled() {
        return AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean
                ("ENABLE_PROMOTION_FLOAT", true);
    }
}
