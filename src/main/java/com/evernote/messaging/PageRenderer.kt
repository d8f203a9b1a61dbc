/*
 * Abstract base with no state for page-like items. The second constructor accepts the identity
 * fields used by MessageThreadNote and MessageThreadNotebook but keeps none of them. Every hook is
 * an empty open method, or returns null for thumbnails, so subclasses override only what they
 * draw.
 */
package com.evernote.messaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.evernote.eninkcontrol.model.Document2
import com.evernote.eninkcontrol.model.PUSizeF
import shadow.ShadowParams

abstract class PageRenderer {

    constructor()

    constructor(guid: String, title: String, noteStoreUrl: String?, webPrefixUrl: String?, shardId: String?, ownerUserId: Int)

    open fun setVisible(visible: Boolean) {}
    open fun setSize(size: PUSizeF, width: Int, height: Int) {}
    open fun invalidate() {}
    open fun draw(shadowParams: ShadowParams?, canvas: Canvas, contentPaint: Paint?, scale: Float, trackerAnchorPath: Path?) {}
    /**
     * Returns null by default, so callers must handle a missing thumbnail for any subclass that
     * does not override this.
     */
    open fun renderThumbnail(sizePixels: Long, document: Document2?, silenceErrors: Boolean): Bitmap? = null
    open fun reset() {}
}
