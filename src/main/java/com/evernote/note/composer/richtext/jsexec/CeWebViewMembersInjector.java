/*
 * Fills two fields of a CeWebView from injection providers. injectMembers asks each provider for
 * an instance on every call and passes it to the matching static setter, the PriteToDetector first
 * and the WebViewVersionProvider second. The static setters can also be called on their own and
 * write the inputConfig and dispatcher fields directly.
 */
package com.evernote.note.composer.richtext.jsexec;

import com.evernote.android.ce.webview.WebViewVersionProvider;

import priteto.PriteToDetector;

public final class CeWebViewMembersInjector implements dagger.MembersInjector<CeWebView> {
  private final javax.inject.Provider<PriteToDetector> eventHandlerProvider;
  private final javax.inject.Provider<WebViewVersionProvider> ceWebViewHandlerProvider;

  public CeWebViewMembersInjector(javax.inject.Provider<PriteToDetector> eventHandlerProvider, javax.inject.Provider<WebViewVersionProvider> ceWebViewHandlerProvider) {
    this.eventHandlerProvider = eventHandlerProvider;
    this.ceWebViewHandlerProvider = ceWebViewHandlerProvider;
  }

  @Override
  public void injectMembers(CeWebView instance) {
    injectEventHandler(instance, eventHandlerProvider.get());
    injectCeWebViewHandler(instance, ceWebViewHandlerProvider.get());
  }


    public static void injectEventHandler(CeWebView ceWebView, PriteToDetector eventHandler) {
        ceWebView.inputConfig = eventHandler;
    }

    public static void injectCeWebViewHandler(CeWebView ceWebView, WebViewVersionProvider ceWebViewHandler) {
        ceWebView.dispatcher = ceWebViewHandler;
    }
}
