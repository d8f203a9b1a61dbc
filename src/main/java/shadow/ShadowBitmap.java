/*
 * Read-only holder pairing a shadow Bitmap with the x and y margins by which the path was shifted
 * inside it.
 */
package shadow;

import android.graphics.Bitmap;

public class ShadowBitmap {

    private Bitmap bitmap;
    private float offsetX;
    private float offsetY;

    public ShadowBitmap( Bitmap bitmap, float offsetX, float offsetY) {
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
