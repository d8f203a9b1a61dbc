package notes

import android.net.Uri
import com.evernote.client.Account
import com.evernote.constants.ServiceUrls
import com.evernote.publicinterface.ProviderUris
import io.reactivex.Single

/**
 * Links to a space of the account: a web link under the account's service address and an in-app
 * link; both end with the space's guid, which is what a space link is opened by
 * (startSpaceActivity reads the last path segment).
 */
class UrlRouter(private val account: Account) {

    fun createWebLink(workspaceGuid: String): Single<String> = Single.fromCallable {
        Uri.parse(account.info().getWebPrefixUrl()).buildUpon()
            .appendPath(SPACES).appendPath(workspaceGuid).build().toString()
    }

    fun createNativeLink(workspaceGuid: String): Single<String> = Single.fromCallable {
        ProviderUris.evernoteUri.buildUpon().appendPath(SPACES).appendPath(workspaceGuid).build().toString()
    }

    fun isSpaceLink(uri: Uri): Boolean {
        val segments = uri.pathSegments
        return segments.size >= 2 && segments[segments.size - 2] == SPACES
    }

    /**
     * A short link: a link on one of the service's hosts whose path is a single code, standing
     * for a longer link that the host redirects to.
     */
    fun isShortLink(uri: Uri): Boolean =
        uri.pathSegments.size == 1 && uri.host != null && ServiceUrls.isTrustedHost(uri.host)

    /** The link that [link] redirects to; the link itself where it doesn't redirect. */
    fun resolveShortLink(link: String): Single<String> = Single.fromCallable {
        NoteLinks.resolveRedirect(Uri.parse(link))?.toString() ?: link
    }

    private companion object {
        const val SPACES = "spaces"
    }
}
