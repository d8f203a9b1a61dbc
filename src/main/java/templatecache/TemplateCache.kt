/*
 * Keeps fetched pages in memory by address in a concurrent map, since fetches run on IO threads.
 * Each get of the factory's provider makes a new, empty cache.
 */
package templatecache

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Provider

/** Pages fetched in this process, by address. */
class TemplateCache {
    private val pages = ConcurrentHashMap<String, String>()

    operator fun get(url: String): String? = pages[url]

    operator fun set(url: String, html: String) {
        pages[url] = html
    }
}

object TemplateCacheFactory {
    @JvmStatic
    fun create(): Provider<TemplateCache> = Provider { TemplateCache() }
}
