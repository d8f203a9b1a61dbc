/*
 * Dagger factory singleton: getInstance returns the one shared INSTANCE, and each get call builds
 * a new DeviceFingerprintAuthenticator.CryptoProviderImpl without caching it.
 */
package com.evernote.android.ui.pinlock.biometrics;

public final class DeviceFingerprintAuthenticatorProvider implements dagger.internal.Factory {
  private static final DeviceFingerprintAuthenticatorProvider INSTANCE = new DeviceFingerprintAuthenticatorProvider();

  public static DeviceFingerprintAuthenticatorProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object get() {
    return new DeviceFingerprintAuthenticator.CryptoProviderImpl();
  }
}
