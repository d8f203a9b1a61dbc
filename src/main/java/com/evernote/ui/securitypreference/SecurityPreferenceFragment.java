package com.evernote.ui.securitypreference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.TwoStatePreference;

import com.evernote.ApplicationComponent;
import com.evernote.PreferenceRegistry;
import com.evernote.android.ui.pinlock.biometrics.FingerprintAuthenticator;
import com.evernote.ui.EvernotePreferenceFragment;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;

/**
 * The PIN lock page of the settings: turns the PIN on (by choosing one) or off, sets the lock timeout and, where the
 * device has a fingerprint reader with enrolled fingers, unlocking by fingerprint. Opened by class name from the
 * settings headers, the PIN lock card and the widget.
 */
public class SecurityPreferenceFragment extends EvernotePreferenceFragment {

    static final String KEY_PIN_ENABLED = "PIN_ENABLED";
    static final String KEY_FINGERPRINT = "pinLockFingerprintEnabled";
    private static final int SET_PIN_REQUEST = 1;

    public FingerprintAuthenticator biometricsAuthenticator;

    private TwoStatePreference pinEnabled;
    private TwoStatePreference fingerprint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentLocator.INSTANCE.find(getActivity(), ApplicationComponent.class).inject(this);
        addPreferencesFromResource(R.xml.security_preferences);
        pinEnabled = (TwoStatePreference) findPreference(KEY_PIN_ENABLED);
        fingerprint = (TwoStatePreference) findPreference(KEY_FINGERPRINT);
        // Turning the switch on first asks for a PIN; it shows on once one is stored.
        pinEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (Boolean.TRUE.equals(newValue)) {
                    startActivityForResult(new Intent(getActivity(), PinLockActivity.class)
                            .putExtra(PinLockActivity.EXTRA_MODE, PinLockActivity.MODE_SET_PIN), SET_PIN_REQUEST);
                } else {
                    PinLockHelper.disable(getActivity());
                    refresh();
                }
                return false;
            }
        });
        if (biometricsAuthenticator == null || !biometricsAuthenticator.supported()) {
            getPreferenceScreen().removePreference(fingerprint);
            fingerprint = null;
        }
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_PIN_REQUEST && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /** Shows the stored state: the timeout and the fingerprint switch only count while a PIN is set. */
    void refresh() {
        boolean enabled = PinLockHelper.isFeatureEnabled() && PinLockHelper.isPinSet(getActivity());
        pinEnabled.setChecked(enabled);
        findPreference("PIN_TIMEOUT").setEnabled(enabled);
        if (fingerprint != null) {
            fingerprint.setEnabled(enabled && biometricsAuthenticator.hasEnrolledFingerprints());
            fingerprint.setChecked(PreferenceRegistry.pinLockFingerprintEnabled.value());
        }
    }
}
