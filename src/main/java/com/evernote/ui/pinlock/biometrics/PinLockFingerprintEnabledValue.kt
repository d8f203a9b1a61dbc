package com.evernote.ui.pinlock.biometrics

import com.evernote.PreferenceRegistry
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
    override val isPreferenceEnabled: Boolean
        get() = PreferenceRegistry.pinLockFingerprintEnabled.value()
}
