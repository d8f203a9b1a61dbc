package com.evernote.android.ui.pinlock.biometrics;

/**
 * Singleton provider whose get() hands out a new BiometricPromptCryptoObjectFactory on every call.
 */
public final class PinLockAuthenticatorProvider implements ki.b_2 {
  private static final PinLockAuthenticatorProvider INSTANCE = new PinLockAuthenticatorProvider();

  public static PinLockAuthenticatorProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object get() {
    return new BiometricPromptAuthenticator.BiometricPromptCryptoObjectFactory();
  }
}
