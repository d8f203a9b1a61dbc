package com.evernote.skitchkit.operations;

import android.graphics.RectF;

/**
 * An operation that places something at known bounds in document coordinates, so the document
 * frame can be grown to hold it.
 */
public interface BoundingOperation extends Operation {
    RectF getDomBounds();
}
