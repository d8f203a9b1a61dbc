package templateapi

import app.util.format.ServerUrls
import javax.inject.Provider

/**
 * Where the latest common editor page is served: [LATEST_CE_PATH] under the service's base URL, so it follows the
 * service-URL setting.
 */
class TemplateApiConfig(private val baseUrl: () -> String) {

    val latestCeUrl: String
        get() = baseUrl().trimEnd('/') + LATEST_CE_PATH

    companion object {
        const val LATEST_CE_PATH = "/ce/uno/android.html"
    }
}

object TemplateApiConfigFactory {
    @JvmStatic
    fun create(): Provider<TemplateApiConfig> = Provider { TemplateApiConfig { ServerUrls.getBaseUrl() } }
}
