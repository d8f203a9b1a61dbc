package app.provider.uri;

import android.content.UriMatcher;
import android.net.Uri;

import com.evernote.publicinterface.ProviderUris;

/**
 * A UriMatcher whose patterns may also use "$" for one path segment that names an item, such as a
 * note guid; it matches any text, as "*" does. As with UriMatcher, literal segments registered
 * before a pattern at the same level win over it.
 */
public class UriCodeMatcher extends UriMatcher {

    public UriCodeMatcher(int code) {
        super(code);
    }

    public void addUri(String authority, String path, int code) {
        addURI(authority, path.replace("$", "*"), code);
    }

    /** The user id that a URI's user/<id> prefix names, or -1. */
    public int getUserId(Uri uri) {
        return ProviderUris.parseUserId(uri);
    }
}
