/*
 * Dagger factory singleton: getInstance returns the one shared INSTANCE, and each get call creates
 * a new BiometricPromptAuthenticator.BiometricPromptCryptoObjectFactory.
 */
package com.evernote.android.ui.pinlock.biometrics;

public final class PinLockAuthenticatorProvider implements dagger.internal.Factory {
  private static final PinLockAuthenticatorProvider INSTANCE = new PinLockAuthenticatorProvider();

  public static PinLockAuthenticatorProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object get() {
    return new BiometricPromptAuthenticator.BiometricPromptCryptoObjectFactory();
  }
}
