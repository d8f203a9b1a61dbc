package templateapi

import download.DownloadLatestCeResolver
import io.reactivex.Single
import javax.inject.Provider

/** Resolves the HTML of the latest common editor page at the configured address. */
class TemplateRepository(private val dataSource: TemplateDataSource, private val api: Provider<String>) :
    DownloadLatestCeResolver {
    override fun resolve(): Single<String> = Single.defer { dataSource.html(api.get()) }
}

class TemplateRepositoryFactory(private val dataSource: TemplateDataSourceFactory, private val api: TemplateApiFactory) :
    Provider<DownloadLatestCeResolver> {
    override fun get(): DownloadLatestCeResolver = TemplateRepository(dataSource.get(), api)
}
