/*
 * Dagger Factory that wraps the FingerprintAuthenticator from its provider in a BiometricGate;
 * each get() call builds a new gate around whatever the provider returns.
 */
package com.evernote.android.ui.pinlock.biometrics

import app.biometrics.BiometricGate
import dagger.internal.Factory
import javax.inject.Provider

/** Factory for the wrapper for authenticator */
class BiometricAuthenticatorWrapperFactory(
    private val authenticatorProvider: Provider<FingerprintAuthenticator>
) : Factory<BiometricGate> {

    override fun get(): BiometricGate {
        val biometricsAuthenticator = authenticatorProvider.get()
        return BiometricGate(biometricsAuthenticator)
    }

}
