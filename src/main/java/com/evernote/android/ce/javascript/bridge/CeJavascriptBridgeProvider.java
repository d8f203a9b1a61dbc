package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;

import javax.inject.Provider;

import io.reactivex.Scheduler;

import app.initializer.InitializerProvider;

/**
 * Builds a new CeJavascriptBridge on every get(), resolving most dependencies right away.
 */
public final class CeJavascriptBridgeProvider implements dagger.internal.Factory {
  private final Provider<InitializerProvider> clientProvider;

  private final Provider<CeWebView> webViewProvider;

  private final Provider<EditorUrlBuilder> infoProvider;

  private final Provider<CeWebViewJsBridge> callbackProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<CeJavascriptEventParser> eventParserProvider;

  public CeJavascriptBridgeProvider(Provider<InitializerProvider> provider, Provider<CeWebView> provider2,
      Provider<EditorUrlBuilder> provider3, Provider<CeWebViewJsBridge> provider4,
      Provider<Scheduler> provider5, Provider<CeJavascriptEventParser> provider6) {
    this.clientProvider = provider;
    this.webViewProvider = provider2;
    this.infoProvider = provider3;
    this.callbackProvider = provider4;
    this.schedulerProvider = provider5;
    this.eventParserProvider = provider6;
  }

  @Override
  public Object get() {
    // The CeWebViewJsBridge provider itself is passed rather than its value, so the bridge decides
    // when and how often to obtain it.
    return new CeJsBridge(clientProvider.get(), webViewProvider.get(), infoProvider.get(), callbackProvider, schedulerProvider.get(), eventParserProvider.get());
  }
}
