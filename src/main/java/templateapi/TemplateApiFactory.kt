package templateapi

import javax.inject.Provider

/** Gives the address of the latest common editor page, read from the config on every call. */
class TemplateApiFactory(private val config: Provider<TemplateApiConfig>) : Provider<String> {
    override fun get(): String = config.get().latestCeUrl
}
