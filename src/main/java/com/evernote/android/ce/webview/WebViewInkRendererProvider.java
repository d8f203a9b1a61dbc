/*
 * Dependency-injection factory that, on each get(), pulls a Context, a WebViewCreator and a
 * Scheduler from its three providers and builds a new WebViewVersionProvider from them. The
 * providers are queried on every call, so no instance is cached here.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;
import io.reactivex.Scheduler;

public final class WebViewInkRendererProvider implements Factory {

    private final Provider<Context> contextProvider;

    private final Provider<WebViewCreator> cacheProvider;

    private final Provider<Scheduler> settingsProvider;

    public WebViewInkRendererProvider(Provider<Context> contextProvider, Provider<WebViewCreator> cacheProvider, Provider<Scheduler> settingsProvider) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Object get() {
        return new WebViewVersionProvider(contextProvider.get(), cacheProvider.get(), settingsProvider.get());
    }
}
