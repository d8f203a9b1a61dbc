/*
 * Fills the dependency fields of a PinLockActivity from four providers. The constructor, or the
 * static create factory, only stores the providers. Nothing is read from them until injectMembers
 * runs. That method then calls get() once on each provider per call and hands out the results: the
 * first three go through LandingActivityInjector helpers and the fourth is written by direct field
 * assignment.
 */
package com.evernote.ui.pinlock;

import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.ui.pinlock.biometrics.FingerprintAuthenticator;
import com.evernote.ui.landing.LandingActivityInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import release.ReleaseType;

public final class PinLockActivity_MembersInjector implements MembersInjector<PinLockActivity> {
  private final Provider<PluralFormatter> mPlurrProvider;

  private final Provider<ReleaseType> mReleaseTypeProvider;

  private final Provider<PlayServicesChecker> mPlayServicesResolverProvider;

  private final Provider<FingerprintAuthenticator> mBiometricsAuthenticatorProvider;

  public PinLockActivity_MembersInjector(Provider<PluralFormatter> mPlurrProvider,
      Provider<ReleaseType> mReleaseTypeProvider,
      Provider<PlayServicesChecker> mPlayServicesResolverProvider,
      Provider<FingerprintAuthenticator> mBiometricsAuthenticatorProvider) {
    this.mPlurrProvider = mPlurrProvider;
    this.mReleaseTypeProvider = mReleaseTypeProvider;
    this.mPlayServicesResolverProvider = mPlayServicesResolverProvider;
    this.mBiometricsAuthenticatorProvider = mBiometricsAuthenticatorProvider;
  }

  public static MembersInjector<PinLockActivity> create(
      Provider<PluralFormatter> mPlurrProvider, Provider<ReleaseType> mReleaseTypeProvider,
      Provider<PlayServicesChecker> mPlayServicesResolverProvider,
      Provider<FingerprintAuthenticator> mBiometricsAuthenticatorProvider) {
    return new PinLockActivity_MembersInjector(mPlurrProvider, mReleaseTypeProvider, mPlayServicesResolverProvider, mBiometricsAuthenticatorProvider);
  }

  /**
   * Writes the field directly, so the field cannot be private in PinLockActivity. The method is
   * static so it can be called without an injector instance.
   */
  public static void injectMBiometricsAuthenticator(PinLockActivity instance,
      FingerprintAuthenticator mBiometricsAuthenticator) {
    instance.mBiometricsAuthenticator = mBiometricsAuthenticator;
  }

  @Override
  public void injectMembers(PinLockActivity instance) {
    // Each get() runs at injection time, so a provider that builds new objects gives each injected
    // activity its own instance.
    LandingActivityInjector.injectPluralsResolver(instance, mPlurrProvider.get());
    LandingActivityInjector.injectReleaseType(instance, mReleaseTypeProvider.get());
    LandingActivityInjector.injectPlayServicesResolver(instance, mPlayServicesResolverProvider.get());
    injectMBiometricsAuthenticator(instance, mBiometricsAuthenticatorProvider.get());
  }
}
