/*
 * Untyped Dagger factory that, on each get(), builds a new VersionCodeTracker from the Context and
 * AppProcess its two providers supply, and returns it to callers as a plain Object.
 */
package com.evernote.android.arch.appstart;

import android.content.Context;

import javax.inject.Provider;

public final class AppStartHelperProvider implements dagger.internal.Factory {
  private final Provider<Context> contextProvider;

  private final Provider<AppProcess> helperProvider;

  public AppStartHelperProvider(Provider<Context> contextProvider, Provider<AppProcess> helperProvider) {
    this.contextProvider = contextProvider;
    this.helperProvider = helperProvider;
  }

  @Override
  public Object get() {
    return new VersionCodeTracker(contextProvider.get(), helperProvider.get());
  }
}
