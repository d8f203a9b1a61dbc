/*
 * Finds the installed WebView's version once and shares the result. It builds a WebView, reads the
 * version after "Chrome/" in its user agent on the main-thread scheduler, and falls back to the
 * current WebView package's versionName if that fails. The version's leading number becomes the
 * major version. Any remaining error gives WebViewVersion.empty.
 */
package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import java.util.concurrent.Callable
import io.reactivex.Single
import io.reactivex.Scheduler

/**
 * Provides the {@link WebViewVersion} of the WebView installed on the device.
 */
class WebViewVersionProvider(
    context: Context,
    private val webViewCreator: WebViewCreator,
    private val mainThreadScheduler: Scheduler
) {
    /**
     * Nothing runs until versionSingle is first read; cache() then runs the chain at most once and
     * replays its result to later subscribers.
     */
    private val versionSingleLazy: Lazy<Single<WebViewVersion>> = lazy {
        // A null package leaves the Maybe empty, so toSingle fails; a null versionName also errors
        // in map. Both cases end as empty.
        val packageName = io.reactivex.plugins.RxJavaPlugins.onAssembly(MaybeFromCallable(Callable { WebView.getCurrentWebViewPackage() }))
            .map(PackageVersionNameMapper)
            .toSingle()

        val explicitVersionName = webViewCreator.createWebView()
            .observeOn(mainThreadScheduler)
            .map { webView ->
                with(webView.settings.userAgentString) {
                    val i = indexOf("Chrome/")
                    if (i >= 0) {
                        // For example, "... Chrome/90.0.4430.91 Mobile Safari/537.36" gives
                        // "90.0.4430.91"; with no space after the token, substring throws and the
                        // package fallback is used.
                        substring(i + "Chrome/".length, indexOf(" ", i))
                    } else {
                        throw IllegalArgumentException("Couldn't parse user agent: $this")
                    }
                }
            }
            .onErrorResumeNext(io.reactivex.internal.functions.Functions.justFunction(packageName))
            .map { version ->
                val major = when {
                    // "90.0.4430.91" gives 90 and "90" gives 90; a non-numeric part throws
                    // NumberFormatException, which ends as the empty version.
                    version.contains(".") -> {
                        val majorVersionNumber = version.substring(0, version.indexOf("."))
                        majorVersionNumber.toInt()
                    }
                    else -> {
                        version.toInt()
                    }
                }
                WebViewVersion(version, major)
            }

        explicitVersionName
            .onErrorReturnItem(WebViewVersion.empty)
            .cache()
    }

    val versionSingle: Single<WebViewVersion> get() = versionSingleLazy.value
}
