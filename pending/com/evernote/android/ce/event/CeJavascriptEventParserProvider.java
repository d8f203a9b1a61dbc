package com.evernote.android.ce.event;

import com.squareup.moshi.u;

import javax.inject.Provider;

/**
 * Each get() builds a new CeJavascriptEventParser using the Moshi instance from the provider.
 */
public final class CeJavascriptEventParserProvider implements dagger.internal.Factory {
  private final Provider<u> moshiProvider;

  public CeJavascriptEventParserProvider(Provider<u> provider) {
    this.moshiProvider = provider;
  }

  @Override
  public Object get() {
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
