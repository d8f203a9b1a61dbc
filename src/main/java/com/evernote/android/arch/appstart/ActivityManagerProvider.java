package com.evernote.android.arch.appstart;

import android.app.ActivityManager;

import javax.inject.Provider;

/**
 * Each get() builds a new CurrentProcessResolver from the current ActivityManager; nothing is
 * cached here.
 */
public final class ActivityManagerProvider implements dagger.internal.Factory {
  private final Provider<ActivityManager> activityManagerProvider;

  public ActivityManagerProvider(Provider<ActivityManager> provider) {
    this.activityManagerProvider = provider;
  }

  @Override
  public Object get() {
    return new CurrentProcessResolver(activityManagerProvider.get());
  }
}
