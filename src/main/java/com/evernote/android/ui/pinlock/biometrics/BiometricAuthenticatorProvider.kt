/*
 * Builds the FingerprintAuthenticator for dependency injection: get() pulls a Context, both crypto
 * providers and the preferences from their providers, then hands them to the static
 * createAuthenticator. That method picks the implementation by the running SDK level, so each call
 * resolves both crypto providers but uses only one.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.hardware.biometrics.BiometricPrompt.CryptoObject
import android.os.Build
import android.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.evernote.android.ui.pinlock.biometrics.BaseFingerprintAuthenticator.CryptoProvider
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Creates instances of the correct fingerprint authenticator based on os
 * version
 */
class BiometricAuthenticatorProvider(
    private val contextProvider: Provider<Context>,
    private val cryptoObjectFactoryProvider: Provider<CryptoProvider<CryptoObject, CancellationSignal>>,
    private val compatCryptoObjectFactoryProvider: Provider<CryptoProvider<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>,
    private val preferencesProvider: Provider<FingerprintPreferences>) : Factory<FingerprintAuthenticator> {

    /**
     * Every call resolves all four providers again and constructs a new authenticator; no instance
     * is kept here.
     */
    override fun get(): FingerprintAuthenticator {
        return createAuthenticator(
            contextProvider.get(),
            cryptoObjectFactoryProvider.get(),
            compatCryptoObjectFactoryProvider.get(),
            preferencesProvider.get()
        )
    }

    companion object {
        /** Create instance of the authenticator when providers are available */
        @JvmStatic
        fun createAuthenticator(
            context: Context,
            cryptoObjectFactory: CryptoProvider<CryptoObject, CancellationSignal>,
            cryptoObjectFactoryCompat: CryptoProvider<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>,
            biometricsPreferenceInterface: FingerprintPreferences)
                : FingerprintAuthenticator {

            // Example: SDK 28 (P) or 29 takes the BiometricPrompt path, while SDK 27 gets the
            // compat fingerprint authenticator.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                BiometricPromptAuthenticator(context, cryptoObjectFactory, biometricsPreferenceInterface)
            } else {
                // Only the compat crypto provider is passed here, and the platform one goes
                // unused.
                DeviceFingerprintAuthenticator(context, cryptoObjectFactoryCompat, biometricsPreferenceInterface)
            }
        }
    }
}
