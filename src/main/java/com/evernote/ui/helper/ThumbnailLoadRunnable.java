/*
 * Builds one note thumbnail on its own thread and hands it to a callback held only weakly, so the
 * thread never keeps the callback's owner alive.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.evernote.util.Global2;

import java.lang.ref.WeakReference;

class ThumbnailLoadRunnable implements Runnable {
    final WeakReference callbackRef;
    final Context context;
    final String guid;
    final int height;
    final boolean isLinked;
    final String mimeType;
    final String resourceGuid;
    final int usn;
    final int width;

    /**
     * The bitmask argument (bitMask) is accepted but not stored.
     */
    ThumbnailLoadRunnable(Context context, String guid, boolean isLinked, String mimeType, String resourceGuid, int bitMask, int usn, int width, int height, WeakReference callbackRef) {
        this.context = context;
        this.guid = guid;
        this.isLinked = isLinked;
        this.mimeType = mimeType;
        this.resourceGuid = resourceGuid;
        this.usn = usn;
        this.width = width;
        this.height = height;
        this.callbackRef = callbackRef;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Width and height arrive in the caller's units and are converted with
        // DimensionUtil.toPixels here. The thumbnail uses the account that is current when the
        // thread runs, not one captured at construction.
        Bitmap createThumbnail = ThumbnailLoader.createThumbnail(this.context, this.guid, this.isLinked, this.mimeType, this.resourceGuid, this.usn, DimensionUtil.toPixels(this.width), DimensionUtil.toPixels(this.height), Global2.accountManager().getAccount());
        // The reference is read only after the slow build. If the callback was collected in the
        // meantime, the bitmap is built but dropped.
        ThumbnailLoader.ThumbnailCallback thumbnailCallback = (ThumbnailLoader.ThumbnailCallback) this.callbackRef.get();
        if (thumbnailCallback == null) {
            ThumbnailLoader.LOG.debug("getSnippetThumbnailAsync - weak reference to callback contains nothing; aborting", null);
        } else {
            thumbnailCallback.onThumbnailLoaded(createThumbnail);
        }
    }
}
