package com.evernote.ui.landing;

/**
 * Field injectors that assign dependencies straight into the LandingActivity fields.
 */
public final class LandingActivityInjector
    implements dagger.MembersInjector<com.evernote.ui.landing.LandingActivity> {

  /**
   * Sets the Play Services checker used by the activity.
   */
  public static void injectPlayServicesResolver(LandingActivity instance,
      com.evernote.android.firebase.PlayServicesChecker playServicesResolver) {
    instance.mPlayServicesResolver = playServicesResolver;
  }

  /**
   * Sets the plural formatter, stored in the mPlurr field.
   */
  public static void injectPluralsResolver(LandingActivity instance,
      com.evernote.android.plurals.PluralFormatter pluralsResolver) {
    instance.mPlurr = pluralsResolver;
  }

  /**
   * Sets the release type used by the activity.
   */
  public static void injectReleaseType(LandingActivity instance,
      release.ReleaseType releaseType) {
    instance.mReleaseType = releaseType;
  }
}
