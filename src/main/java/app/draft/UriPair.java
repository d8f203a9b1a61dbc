/*
 * Holds two public, mutable URIs; DefaultDraftSource sets the primary and leaves the secondary
 * null.
 */
package app.draft;

import android.net.Uri;

public class UriPair {
    public Uri primaryUri;
    public Uri secondaryUri;

    public UriPair(Uri primaryUri, Uri secondaryUri) {
        this.primaryUri = primaryUri;
        this.secondaryUri = secondaryUri;
    }
}
