/*
 * Untyped Dagger factory that builds a new CeJsBridgeAdapter on each get() and resolves all seven
 * providers at call time. Whether the bridge, web view and other values are shared between
 * adapters depends on how those providers are scoped.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.webview.CeWebView;

import javax.inject.Provider;

import release.ReleaseType;

import ce.dispatch.EditorManager;

import download.DownloadLatestCeResolver;

import io.reactivex.Scheduler;

public final class CeJsBridgeAdapterProvider implements dagger.internal.Factory {
  private final Provider<CeJsBridge> bridgeProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<DownloadLatestCeResolver> editorSetupProvider;

  private final Provider<EditorManager> templateProvider;

  private final Provider<EditorUrlBuilder> infoProvider;

  private final Provider<ReleaseType> storageProvider;

  private final Provider<CeWebView> webViewProvider;

  public CeJsBridgeAdapterProvider(Provider<CeJsBridge> bridgeProvider,
      Provider<Scheduler> schedulerProvider, Provider<DownloadLatestCeResolver> editorSetupProvider,
      Provider<EditorManager> templateProvider, Provider<EditorUrlBuilder> infoProvider,
      Provider<ReleaseType> storageProvider, Provider<CeWebView> webViewProvider) {
    this.bridgeProvider = bridgeProvider;
    this.schedulerProvider = schedulerProvider;
    this.editorSetupProvider = editorSetupProvider;
    this.templateProvider = templateProvider;
    this.infoProvider = infoProvider;
    this.storageProvider = storageProvider;
    this.webViewProvider = webViewProvider;
  }

  @Override
  public Object get() {
    // Field names do not match their types here: templateProvider supplies the EditorManager,
    // storageProvider the ReleaseType and editorSetupProvider the DownloadLatestCeResolver. The
    // order follows the CeJsBridgeAdapter constructor, not the names.
    return new CeJsBridgeAdapter(bridgeProvider.get(), schedulerProvider.get(), editorSetupProvider.get(), templateProvider.get(), infoProvider.get(), storageProvider.get(), webViewProvider.get());
  }
}
