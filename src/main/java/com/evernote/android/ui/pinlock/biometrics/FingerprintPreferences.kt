/*
 * Exposes the user's setting, which isEnabled combines with the device setup check.
 */
package com.evernote.android.ui.pinlock.biometrics

interface FingerprintPreferences {
    val isPreferenceEnabled: Boolean
}
