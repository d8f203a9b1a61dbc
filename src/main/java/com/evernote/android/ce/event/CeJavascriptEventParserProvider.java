/*
 * Dagger factory that, on every get() call, creates a new CeJavascriptEventParser around the Moshi
 * instance its provider supplies.
 */
package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CeJavascriptEventParserProvider implements Factory<CeJavascriptEventParser> {
  private final Provider<Moshi> moshiProvider;

  public CeJavascriptEventParserProvider(Provider<Moshi> provider) {
    this.moshiProvider = provider;
  }

  @Override
  public CeJavascriptEventParser get() {
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
