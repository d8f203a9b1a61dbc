package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import java.util.concurrent.Callable
import si.a0_2
import si.z

/**
 * Provides the {@link WebViewVersion} of the WebView installed on the device.
 */
class WebViewVersionProvider(
    context: Context,
    private val webViewCreator: WebViewCreator,
    private val mainThreadScheduler: z
) {
    /**
     * Built once on first access; every later read of versionSingle returns the same chain.
     */
    private val versionSingleLazy: Lazy<a0_2<WebViewVersion>> = lazy {
        val packageName = dj.a_2.j(MaybeFromCallable(Callable { WebView.getCurrentWebViewPackage() }))
            .j(PackageVersionNameMapper)
            .x()

        val explicitVersionName = webViewCreator.createWebView()
            .s(mainThreadScheduler)
            .q { webView ->
                with(webView.settings.userAgentString) {
                    val i = indexOf("Chrome/")
                    if (i >= 0) {
                        // If nothing follows the version, indexOf returns -1, substring throws,
                        // and the empty version is used.
                        substring(i + "Chrome/".length, indexOf(" ", i))
                    } else {
                        throw IllegalArgumentException("Couldn't parse user agent: $this")
                    }
                }
            }
            .t(yi.a_2.i(packageName))
            .q { version ->
                val major = when {
                    // "96.0.4664.45" gives major version 96; a plain "96" is parsed whole.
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

        // Any failure along the chain yields WebViewVersion.empty instead of an error.
        explicitVersionName
            .v(WebViewVersion.empty)
            .e()
    }

    val versionSingle: a0_2<WebViewVersion> get() = versionSingleLazy.value
}
