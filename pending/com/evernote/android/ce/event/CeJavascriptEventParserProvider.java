package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

/**
 * Each get() builds a new CeJavascriptEventParser using the Moshi instance from the provider.
 */
public final class CeJavascriptEventParserProvider implements dagger.internal.Factory {
  private final Provider<Moshi> moshiProvider;

  public CeJavascriptEventParserProvider(Provider<Moshi> provider) {
    this.moshiProvider = provider;
  }

  @Override
  public Object get() {
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
