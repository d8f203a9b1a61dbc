/*
 * Dagger members injector for LandingActivity: it holds one provider per dependency and, when
 * injectMembers is called, takes a value from each and writes it into the activity's play-services
 * checker, plural formatter and release-type fields. The static inject methods each set a single
 * field, so they can also be called directly with a chosen value.
 */
package com.evernote.ui.landing;

public final class LandingActivityInjector
    implements dagger.MembersInjector<com.evernote.ui.landing.LandingActivity> {
  private final javax.inject.Provider<com.evernote.android.firebase.PlayServicesChecker> playServicesResolverProvider;
  private final javax.inject.Provider<com.evernote.android.plurals.PluralFormatter> pluralsResolverProvider;
  private final javax.inject.Provider<release.ReleaseType> releaseTypeProvider;

  public LandingActivityInjector(javax.inject.Provider<com.evernote.android.firebase.PlayServicesChecker> playServicesResolverProvider, javax.inject.Provider<com.evernote.android.plurals.PluralFormatter> pluralsResolverProvider, javax.inject.Provider<release.ReleaseType> releaseTypeProvider) {
    this.playServicesResolverProvider = playServicesResolverProvider;
    this.pluralsResolverProvider = pluralsResolverProvider;
    this.releaseTypeProvider = releaseTypeProvider;
  }

  /**
   * Each call asks every provider again, so whether the activity gets a shared or a new instance
   * depends on how that provider is bound.
   */
  @Override
  public void injectMembers(LandingActivity instance) {
    injectPlayServicesResolver(instance, playServicesResolverProvider.get());
    injectPluralsResolver(instance, pluralsResolverProvider.get());
    injectReleaseType(instance, releaseTypeProvider.get());
  }


  public static void injectPlayServicesResolver(LandingActivity instance,
      com.evernote.android.firebase.PlayServicesChecker playServicesResolver) {
    instance.mPlayServicesResolver = playServicesResolver;
  }

  public static void injectPluralsResolver(LandingActivity instance,
      com.evernote.android.plurals.PluralFormatter pluralsResolver) {
    // The formatter is stored in the field named mPlurr.
    instance.mPlurr = pluralsResolver;
  }

  public static void injectReleaseType(LandingActivity instance,
      release.ReleaseType releaseType) {
    instance.mReleaseType = releaseType;
  }
}
