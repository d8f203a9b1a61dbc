/*
 * Dagger factory that, on each get() call, builds a new CurrentProcessResolver around the
 * ActivityManager its provider supplies.
 */
package com.evernote.android.arch.appstart;

import android.app.ActivityManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ActivityManagerProvider implements Factory<CurrentProcessResolver> {
  private final Provider<ActivityManager> activityManagerProvider;

  public ActivityManagerProvider(Provider<ActivityManager> provider) {
    this.activityManagerProvider = provider;
  }

  @Override
  public CurrentProcessResolver get() {
    return new CurrentProcessResolver(activityManagerProvider.get());
  }
}
