/*
 * Holds a page's source resource, read from and written to the page's origRes key: name, URI, MIME
 * type and hash, with name and hash optional.
 */
package app.notebook2;

import android.net.Uri;

public class OriginalResource {
    public String name;
    public Uri uri;
    public String mime;
    public byte[] hash;

    protected OriginalResource() {
    }

    public OriginalResource(String name, Uri uri, String mime, byte[] hash) {
        this.name = name;
        this.uri = uri;
        this.mime = mime;
        this.hash = hash;
    }
}
