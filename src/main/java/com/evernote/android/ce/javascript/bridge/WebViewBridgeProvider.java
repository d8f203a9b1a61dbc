/*
 * Untyped Dagger factory that, on each get() call, wraps the CeWebView from its provider in a new
 * CeWebViewJsBridge.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;

import javax.inject.Provider;

public final class WebViewBridgeProvider implements dagger.internal.Factory {
  private final Provider<CeWebView> webViewProvider;

  public WebViewBridgeProvider(Provider<CeWebView> provider) {
    this.webViewProvider = provider;
  }

  @Override
  public Object get() {
    return new CeWebViewJsBridge(webViewProvider.get());
  }
}
