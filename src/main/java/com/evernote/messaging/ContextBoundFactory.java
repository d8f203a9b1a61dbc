/*
 * Dagger factory that builds a ComponentDisabler from the Context its provider supplies.
 */
package com.evernote.messaging;

import android.content.Context;

public final class ContextBoundFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;

  public ContextBoundFactory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * Each call builds a new ComponentDisabler; nothing is cached.
   */
  @Override
  public Object get() {
    // The provider is queried on each call, so each disabler gets whatever Context the provider
    // returns at that moment.
    return new ComponentDisabler(contextProvider.get());
  }
}
