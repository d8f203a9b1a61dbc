/*
 * Holds a logger for the gallery package's classes.
 */
package com.evernote.ui.gallery;

import logging.Logger2;

public class GalleryLoggerHolder {
    protected static final Logger2 LOG = Logger2.forClass(GalleryLoggerHolder.class);
}
