/*
 * Builds the camera settings screen from an XML resource and trims it to what the feature checks
 * allow for this device and account: video, multishot, page camera with its sticker and post-it
 * pages, and business cards. Entries that stay get listeners that send a tracking event or open a
 * sub-screen. Turning on save-to-gallery needs the storage permission. The switch stays off until
 * a grant arrives through onRequestPermissionsResult, or an explanation screen returns through
 * onActivityResult, and either path then checks it. onResume adds or removes the premium upsell
 * badge on the business card entry.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.account.ServiceLevel;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.util.FeatureAvailabilityChecker.FeatureType;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

/**
 * Camera preference fragment
 *
 */
public class CameraPreferenceFragment extends EvernotePreferenceFragment {

    private static final Logger2 LOGGER = Logger2.forClass(CameraPreferenceFragment.class);

    /**
     * Kept so the permission result paths can check it after a grant or after an explanation
     * screen returns.
     */
    private TwoStatePreference saveToGalleryPreference;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // A result for 8290 with an OK code and an explanation type of STORAGE_REQUIRED or
            // STORAGE_REQUIRED_DENIED turns save-to-gallery on; any other type or result code
            // leaves it unchanged.
            case 8290:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    PermissionExplanationActivity.ExplanationType type = (PermissionExplanationActivity.ExplanationType) data
                            .getSerializableExtra("EXTRA_EXPLANATION");
                    if (type == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED || type == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED) {
                        saveToGalleryPreference.setChecked(true);
                    }
                }
                break;

            // Other request codes go to the base class.
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.camera_preferences);

        // If the account is invalid, a toast is shown and the activity is finished before any
        // listener or the permission callback is set up.
        Account account = getAccount();

        if (!account.isValid()) {
            ToastUtils.showResourceAtGravity(R.string.active_account_not_found, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            preferenceActivity.finish();
            return;
        }

        // Registers this fragment with the activity for permission results; onDestroy removes it
        // before calling super.onDestroy.
        preferenceActivity.addPermissionCallback(this);

        PreferenceCategory defaultCat = (PreferenceCategory) findPreference("CAMERA_PREFERENCE_CATEGORY");

        Preference videoPreference = findPreference("VIDEO_USE_EXTERNAL");
        // The video entry is looked up with a null check. When the feature is not allowed for this
        // account, the entry is removed from the category, not disabled.
        if (videoPreference != null) {
            videoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The framework toggles the checkbox before calling the click listener, so
                    // isChecked is already the new state. The cast needs the XML entry to be an
                    // EvernoteCheckBoxPreference.
                    EvernoteCheckBoxPreference pref = (EvernoteCheckBoxPreference) preference;
                    if (pref.isChecked()) {
                        Tracker2.trackEvent("settings", "camera", "set_video_on", 0L);
                    } else {
                        Tracker2.trackEvent("settings", "camera", "set_video_off", 0L);
                    }
                    return true;
                }
            });

            FeatureType feature = FeatureType.VIDEO_CAPTURE;
            if (Global2.features().isAllowedFor(preferenceActivity, feature, getAccount())) {
                videoPreference.setEnabled(true);
            } else {
                defaultCat.removePreference(videoPreference);
            }
        }

        Preference multiPref = findPreference("ENABLE_MULTISHOT_CAMERA");

        FeatureType feature = FeatureType.MULTISHOT_CAMERA;
        // Multishot is checked without an account. When unsupported, the entry stays on screen,
        // disabled, with a summary saying so, unlike video, which is removed. Its click listener
        // is set either way.
        if (!Global2.features().isAllowedFor(preferenceActivity, feature, null)) {
            EvernotePreferenceActivity.disablePreference(multiPref);
            multiPref.setSummary(R.string.multishot_camera_not_supported);
        }
        multiPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                EvernoteCheckBoxPreference pref = (EvernoteCheckBoxPreference) preference;
                if (pref.isChecked()) {
                    Tracker2.trackEvent("settings", "camera", "set_multishot_on", 0L);
                } else {
                    Tracker2.trackEvent("settings", "camera", "set_multishot_off", 0L);
                }
                return true;
            }
        });

        feature = FeatureType.PAGE_CAMERA;
        // Without page camera support, both the sticker and post-it entries are removed. With it,
        // stickers always open their settings, and post-it needs its own POST_IT check or it alone
        // is removed.
        if (!Global2.features().isAllowedFor(preferenceActivity, feature, null)) {
            defaultCat.removePreference(findPreference("smart_stickers"));
            defaultCat.removePreference(findPreference("post_it"));
        } else {
            Preference stickers = findPreference("smart_stickers");
            stickers.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setClass(preferenceActivity, SmartNotebookSettingsActivity.class);
                    preferenceActivity.startActivity(intent);
                    Tracker2.trackEvent("settings", "camera", "smart_stickers", 0L);
                    return true;
                }
            });
            if (Global2.features().isAllowedFor(preferenceActivity, FeatureType.POST_IT, null)) {
                Preference postIt = findPreference("post_it");
                postIt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent();
                        intent.setClass(preferenceActivity, PostItSettingsActivity.class);
                        preferenceActivity.startActivity(intent);
                        Tracker2.trackEvent("settings", "camera", "post_it", 0L);
                        return true;
                    }
                });
            } else {
                defaultCat.removePreference(findPreference("post_it"));
            }
        }

        EvernotePreference bizCards = (EvernotePreference) findPreference("business_cards");
        bizCards.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens EvernotePreferenceActivity with the :android:show_fragment extra set to
                // BusinessCardsPreferenceFragment's class name.
                IntentBuilder bld = new IntentBuilder(EvernotePreferenceActivity.class);
                bld.putString(":android:show_fragment", BusinessCardsPreferenceFragment.class.getName());
                bld.start(preferenceActivity);
                return true;
            }
        });

        // The listener is attached first, and the entry is removed afterwards when the business
        // card camera is not allowed for this account. onResume's null check covers that case,
        // because findPreference no longer finds a removed entry.
        if (!Global2.features().isAllowedFor(preferenceActivity, FeatureType.BUSINESS_CARD_CAMERA, getAccount())) {
            defaultCat.removePreference(bizCards);
        }

        saveToGalleryPreference = (TwoStatePreference) findPreference("SAVE_TO_PHOTO_GALLERY");
        saveToGalleryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only a switch to true is checked. Without the storage permission, a request is
                // started and false is returned, so the switch stays off until a grant sets it.
                // Turning the switch off is always accepted.
                if (newValue instanceof Boolean && ((Boolean) newValue)) {
                    if (!PermissionManager.get().isGranted(Permission.STORAGE)) {
                        PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, preferenceActivity);
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        preferenceActivity.removePermissionCallback(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any outcome not matched below does nothing. EXPLAIN and DENIED open the explanation
        // screen with different types; onActivityResult checks the switch when a result carries
        // either of these types.
        switch (PermissionManager.get().resultFor(Permission.STORAGE, permissions, grantResults)) {
            case GRANTED:
                saveToGalleryPreference.setChecked(true);
                break;

            case EXPLAIN:
                PermissionExplanationActivity.startFromFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED);
                break;

            case DENIED:
                PermissionExplanationActivity.startFromFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracker2.trackPageView("/cameraSettings");

        /*
        * Business card settings
         */
        EvernotePreference businessCards = (EvernotePreference) findPreference("business_cards");
        // Checked again on each resume so the badge follows a change of service level; the entry
        // is null when onCreate removed it.
        if (businessCards != null) {
            if (!getAccount().getInfo().isPremium()) {
                businessCards.enableUpsellBadge(preferenceActivity, ServiceLevel.PREMIUM, "perm_businesscard_button_settings", "SCAN_BIZ_CARDS");
            } else {
                businessCards.disableUpsellBadge();
            }
        }
    }
}
