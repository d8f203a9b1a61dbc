package com.evernote.eninkcontrol.surface.zerolatency;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;

/**
 * An offscreen bitmap the size of the overlay, drawn into through canvas and copied onto the
 * surface by area.
 */
class RenderLayer {
    Bitmap bitmap;
    Canvas canvas;

    void resize(int width, int height) {
        if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /** Makes the area, or the whole layer for null, transparent. */
    void clear(Rect area) {
        if (canvas == null) {
            return;
        }
        canvas.save();
        if (area != null) {
            canvas.clipRect(area);
        }
        canvas.drawColor(0, PorterDuff.Mode.SRC);
        canvas.restore();
    }

    void drawTo(Canvas target, Rect area) {
        if (bitmap != null && target != null) {
            target.drawBitmap(bitmap, area, area, null);
        }
    }
}
