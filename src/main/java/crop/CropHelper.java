package crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomRect;

import app.daltetro.render2.TransformMatrix;

/**
 * Applies a bitmap node's crop rect (in document coordinates) to its pixels: the bitmap is cut
 * down to the part of its frame inside the crop, and the frame becomes that part.
 */
public class CropHelper {
    private final DaltetroDomBitmap node;

    public CropHelper(DaltetroDomBitmap node) {
        this.node = node;
    }

    public boolean hasCropRect() {
        return node.getCropRect() != null;
    }

    /** The part of the frame left inside the crop, in document coordinates; empty when none. */
    private RectF croppedFrame() {
        RectF frame = node.getFrame().getRectF();
        if (!frame.intersect(node.getCropRect().getRectF())) {
            return new RectF();
        }
        return frame;
    }

    public boolean isCropEmpty() {
        RectF cropped = croppedFrame();
        return cropped.width() < 1 || cropped.height() < 1;
    }

    public void applyCrop() {
        Bitmap bitmap = node.getBitmap();
        RectF cropped = croppedFrame();
        if (bitmap != null && !cropped.isEmpty()) {
            RectF inBitmap = new RectF(cropped);
            TransformMatrix frameToBitmap = node.getFrameToBitmapMatrix();
            frameToBitmap.mapRect(inBitmap);
            Rect pixels = new Rect();
            inBitmap.round(pixels);
            if (pixels.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                node.setBitmap(Bitmap.createBitmap(bitmap, pixels.left, pixels.top, pixels.width(), pixels.height()));
                node.setNeedingRewriting(true);
            }
        }
        node.setFrame(new DaltetroDomRect(cropped));
        node.setCropRect(null);
    }
}
