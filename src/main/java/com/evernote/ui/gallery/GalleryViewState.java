/*
 * A mutable pair of a page index and a loaded flag for the gallery view.
 */
package com.evernote.ui.gallery;

public class GalleryViewState {
    int pageIndex;
    boolean isLoaded;
}
