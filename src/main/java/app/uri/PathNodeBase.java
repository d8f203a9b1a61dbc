package app.uri;

import android.net.Uri;

import com.evernote.client.Account;

/**
 * A URI as one account reads it: the pair that UriFactory builds each time it is asked. Nothing else of it is
 * called.
 */
public class PathNodeBase {
    final Account account;
    final Uri uri;

    public PathNodeBase(Account account, Uri uri) {
        this.account = account;
        this.uri = uri;
    }
}
