/*
 * Parses a JSON bounds result holding top and height, and reports the pair through boundsCallback;
 * it reports zeros whenever the value cannot be used.
 */
package com.obnevio.discoveryinxiang.ui

import android.webkit.ValueCallback
import com.obnevio.discoveryinxiang.util.everHubShareLogi
import org.json.JSONObject

internal class ContentBoundsCallback<T>(
        private val webView: EverHubDetailWebView,
        private val boundsCallback: (Double, Double) -> Unit
) : ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        if (value == null || value.isEmpty()) {
            boundsCallback(0.0, 0.0)
            return
        }

        runCatching {
            JSONObject(value).also {
                "getNoteContentBounding top: ${it.getDouble("top")} ; height:${it.getDouble("height")} ; scale:${webView.scale}".everHubShareLogi()
                // Only top is scaled: top 100, height 400 and scale 2 give (200.0, 400.0).
                boundsCallback(it.getDouble("top") * webView.scale, it.getDouble("height"))
            }
        }.onFailure {
            // Malformed JSON or a missing key reports (0.0, 0.0), the same as the empty case.
            boundsCallback(0.0, 0.0)
        }
    }
}
