/*
 * Dependency-injection factory that builds a new AsyncWebViewCreator on each get(), taking a
 * Context and a Scheduler from its two providers every time and keeping no instance of its own.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;
import io.reactivex.Scheduler;

public final class WebViewRendererProvider implements Factory {

    private final Provider<Context> contextProvider;

    private final Provider<Scheduler> settingsProvider;

    public WebViewRendererProvider(Provider<Context> contextProvider,
            Provider<Scheduler> settingsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Object get() {
        return new AsyncWebViewCreator(contextProvider.get(), settingsProvider.get());
    }
}
