package download

import io.reactivex.Single

/**
 * Fetches the HTML of the latest common editor page from the server, for internal builds that
 * select the CE_UNO_DOWNLOAD_LATEST editor.
 */
interface DownloadLatestCeResolver {
    fun resolve(): Single<String>
}
