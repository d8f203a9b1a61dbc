/*
 * Dagger factory that builds a new EvernoteGCM on each get call, passing it the
 * PlayServicesChecker taken from the injected provider at that moment.
 */
package com.evernote.messages;

import com.evernote.android.firebase.PlayServicesChecker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EvernoteGCMProvider implements Factory<EvernoteGCM> {
  private final Provider<PlayServicesChecker> firebaseProvider;

  public EvernoteGCMProvider(Provider<PlayServicesChecker> firebaseProvider) {
    this.firebaseProvider = firebaseProvider;
  }

  @Override
  public EvernoteGCM get() {
    return new EvernoteGCM(firebaseProvider.get());
  }
}
