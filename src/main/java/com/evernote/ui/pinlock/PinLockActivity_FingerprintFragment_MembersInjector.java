/*
 * Sets the mFingerprintSubjectHolder field of a PinLockActivity.FingerprintFragment from a
 * Provider of BiometricGate. injectMembers asks the provider for a value on each call and passes
 * it to the static injectMFingerprintSubjectHolder, which writes the field directly, so that field
 * must stay accessible from this package.
 */
package com.evernote.ui.pinlock;

import app.biometrics.BiometricGate;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class PinLockActivity_FingerprintFragment_MembersInjector implements MembersInjector<PinLockActivity.FingerprintFragment> {
  private final Provider<BiometricGate> mFingerprintSubjectHolderProvider;

  public PinLockActivity_FingerprintFragment_MembersInjector(
      Provider<BiometricGate> mFingerprintSubjectHolderProvider) {
    this.mFingerprintSubjectHolderProvider = mFingerprintSubjectHolderProvider;
  }

  public static MembersInjector<PinLockActivity.FingerprintFragment> create(
      Provider<BiometricGate> mFingerprintSubjectHolderProvider) {
    return new PinLockActivity_FingerprintFragment_MembersInjector(
        mFingerprintSubjectHolderProvider);}

  public static void injectMFingerprintSubjectHolder(PinLockActivity.FingerprintFragment instance,
      BiometricGate mFingerprintSubjectHolder) {
    instance.mFingerprintSubjectHolder = mFingerprintSubjectHolder;
  }

  @Override
  public void injectMembers(PinLockActivity.FingerprintFragment instance) {
    injectMFingerprintSubjectHolder(instance, mFingerprintSubjectHolderProvider.get());
  }
}
