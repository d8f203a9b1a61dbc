package notes

import android.net.Uri
import com.evernote.client.Account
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

    private companion object {
        const val SPACES = "spaces"
    }
}
