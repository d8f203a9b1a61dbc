package com.evernote.ui.pinlock.biometrics

import com.evernote.Pref
import com.evernote.android.ui.pinlock.biometrics.FingerprintPreferences

/**
 * **PIN lock preference:**
 * <p>
 * If `true` the user wishes to use fingerprint authentication.
 */
class PinLockFingerprintEnabledValue : FingerprintPreferences {

    /**
     * Reads the stored preference on every call rather than caching it.
     */
    override fun isPreferenceEnabled(): Boolean {
        return Pref.PIN_LOCK_FINGERPRINT_ENABLED.value()
    }
}
