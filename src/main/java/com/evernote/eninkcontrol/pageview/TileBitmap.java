package com.evernote.eninkcontrol.pageview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * The bitmap a page tile is drawn into, with its size in pixels and the scale between the tile and
 * its bitmap; the owning tile locks on it while changing the bitmap.
 */
class TileBitmap {
    Bitmap bitmap;
    int width;
    int height;
    final Matrix scaleMatrix = new Matrix();
    final Matrix inverseScaleMatrix = new Matrix();
}
