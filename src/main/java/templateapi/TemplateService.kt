package templateapi

import network.NetworkClient
import templateassets.TemplateAssets
import templatecache.TemplateCache
import java.io.IOException
import javax.inject.Provider

/**
 * Fetches the latest common editor page: from the cache, else from the server (and keeps it), else the page that
 * ships in the assets.
 */
class TemplateService(
    private val network: NetworkClient,
    private val cache: TemplateCache,
    private val assets: TemplateAssets
) {
    @Throws(IOException::class)
    fun fetchHtml(url: String): String {
        cache[url]?.let { return it }
        return try {
            network.getText(url).also { cache[url] = it }
        } catch (e: IOException) {
            assets.readBundledCe()
        }
    }
}

class TemplateServiceFactory(
    private val api: TemplateApiFactory,
    private val network: Provider<NetworkClient>,
    private val cache: Provider<TemplateCache>,
    private val assets: Provider<TemplateAssets>
) : Provider<TemplateService> {
    override fun get() = TemplateService(network.get(), cache.get(), assets.get())
}
