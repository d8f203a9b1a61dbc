/*
 * Wraps the blocking page fetch in a Single that runs it on the IO scheduler only when subscribed.
 * The factory builds a new data source around a newly made service on each get.
 */
package templateapi

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider

/** Runs the service's fetch off the main thread. */
class TemplateDataSource(private val service: TemplateService) {
    fun html(url: String): Single<String> = Single.fromCallable { service.fetchHtml(url) }.subscribeOn(Schedulers.io())
}

class TemplateDataSourceFactory(private val service: TemplateServiceFactory) : Provider<TemplateDataSource> {
    override fun get() = TemplateDataSource(service.get())
}
