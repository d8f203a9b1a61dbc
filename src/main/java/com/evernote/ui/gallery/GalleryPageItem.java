package com.evernote.ui.gallery;

import android.net.Uri;

/**
 * One page of the gallery: a resource of a note (its provider URI) and what the pages, the menu
 * and the details dialog read of it. The fields other than uri and linked are filled from the
 * resource's row when the page is loaded; pending holds while the resource's file is not on the
 * device yet. GalleryFragment locks on the item while reading pending.
 */
public class GalleryPageItem {
    public Uri uri;
    /** The note-relative resource URI that the markup editor takes, set before markup starts. */
    public Uri resolvedUri;
    public boolean linked;
    public String guid;
    /** The resource's file name, when it has one. */
    public String displayName;
    /** The resource's hash: the caption when there is no file name, and its path under the note. */
    public String fallbackName;
    public String mime;
    public String filePath;
    public long dateTaken;
    public double latitude;
    public double longitude;
    public boolean pending;
    /** Whether the image can be marked up (an image type). */
    public boolean skitchable;
    boolean loaded;

    public GalleryPageItem(Uri uri, boolean linked) {
        this.uri = uri;
        this.linked = linked;
    }
}
