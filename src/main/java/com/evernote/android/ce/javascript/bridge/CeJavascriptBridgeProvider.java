/*
 * Untyped Dagger factory that assembles a new CeJsBridge on each get() from six injected
 * providers. The InitializerProvider, web view, URL builder, scheduler and event parser are
 * resolved when get() is called.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;

import javax.inject.Provider;

import io.reactivex.Scheduler;

import app.initializer.InitializerProvider;

public final class CeJavascriptBridgeProvider implements dagger.internal.Factory {
  private final Provider<InitializerProvider> clientProvider;

  private final Provider<CeWebView> webViewProvider;

  private final Provider<EditorUrlBuilder> infoProvider;

  private final Provider<CeWebViewJsBridge> callbackProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<CeJavascriptEventParser> eventParserProvider;

  public CeJavascriptBridgeProvider(Provider<InitializerProvider> clientProvider, Provider<CeWebView> webViewProvider,
      Provider<EditorUrlBuilder> infoProvider, Provider<CeWebViewJsBridge> callbackProvider,
      Provider<Scheduler> schedulerProvider, Provider<CeJavascriptEventParser> eventParserProvider) {
    this.clientProvider = clientProvider;
    this.webViewProvider = webViewProvider;
    this.infoProvider = infoProvider;
    this.callbackProvider = callbackProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventParserProvider = eventParserProvider;
  }

  @Override
  public Object get() {
    // callbackProvider is passed without calling get(), unlike the other five, so CeJsBridge
    // chooses when, or whether, to obtain a CeWebViewJsBridge. The argument order must match its
    // constructor.
    return new CeJsBridge(clientProvider.get(), webViewProvider.get(), infoProvider.get(), callbackProvider, schedulerProvider.get(), eventParserProvider.get());
  }
}
