/*
 * Hit-tests document nodes by drawing each one off-screen into a 200x200 bitmap and checking
 * whether any pixel in a square around the touch point is non-transparent. hitTestDocument builds
 * a transform from the document, shares it with the render state and starts findHitNode, which
 * calls hitTestNode for the candidate nodes. hitTestNode clears the bitmap, draws only that node
 * through this renderer's visitor methods, then scans the clipped rectangle. Hit testing in the
 * base renderer stays disabled whatever value callers pass.
 */
package app.daltetro.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import app.daltetro.base.BaseRenderer;
import app.daltetro.render2.ShapePaint;
import app.daltetro.render2.TransformMatrix;
import app.util.bitmap.BitmapLoader;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.active.ActiveText;

import java.util.ListIterator;

public class RenderingHitDetector extends BaseRenderer implements HitDetector {
    /**
     * Extra matrix from setTransform, applied to the hit rectangle before the document transform;
     * transient, so Java serialization skips it.
     */
    private transient Matrix transformMatrix;

    /**
     * Single drawing target reused by every hit test; its size matches the 200x200 TransformMatrix
     * built in hitTestDocument.
     */
    private Bitmap bitmap = BitmapLoader.loadBitmap("DaltetroDocumentRenderingHitDetector", 200, 200, Bitmap.Config.ARGB_8888);

    /**
     * All drawing by the base renderer goes into the bitmap, using a fresh ShapePaint.
     */
    public RenderingHitDetector() {
        super.setHitTestEnabled(false);
        setCanvas(new Canvas(bitmap));
        setPaint(new ShapePaint());
    }

    // renders the node into the bitmap and reports a hit if any pixel inside the region was painted
    private Traversable hitTestNode(Traversable node, Region localHitTarget) {
        if (node == null) {
            return null;
        }

        Canvas canvas = getCanvas();
        // Paired with restore in the finally block, so every return path undoes canvas changes
        // made while drawing the node.
        canvas.save();
        try {
            // bounds of the hit region
            Rect localRegionRect = localHitTarget.getBounds();
            // mapRect works on floats and replaces the rectangle with the bounds of its mapped
            // corners; e.g. (80,80,120,120) under a 0.5 scale becomes (40,40,60,60).
            RectF localHitRect = new RectF(localRegionRect);

            // apply the transform matrix, if set
            if (transformMatrix != null) {
                transformMatrix.mapRect(localHitRect);
            }
            // apply the document's transform
            transform.mapRect(localHitRect);

            // clear the bitmap
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // acceptVisitor dispatches back into this renderer's execute methods, so the freshly
            // cleared bitmap holds only this node's drawing.
            node.acceptVisitor(this);

            // make sure we only search what is on the bitmap
            if (localHitRect.top < 0) {
                localHitRect.top = 0;
            }
            if (localHitRect.left < 0) {
                localHitRect.left = 0;
            }
            if (localHitRect.right > bitmap.getWidth()) {
                localHitRect.right = bitmap.getWidth();
            }
            if (localHitRect.bottom > bitmap.getHeight()) {
                localHitRect.bottom = bitmap.getWidth();
            }

            // A rectangle wholly off the bitmap ends with right <= left or bottom <= top after
            // clamping and counts as a miss.
            if (localHitRect.isEmpty()) {
                return null;
            }

            // ensure our hit area and bitmap dimensions are valid
            int w = Math.max(1, (int) (localHitRect.right - localHitRect.left));
            int h = Math.max(1, (int) (localHitRect.bottom - localHitRect.top));

            // scan the bitmap
            int[] bitmapPixels = new int[w * h];
            // A stride equal to w packs the rows of the area back to back in the array.
            bitmap.getPixels(bitmapPixels, 0, w, (int) localHitRect.left, (int) localHitRect.top, w, h);
            for (int pixel : bitmapPixels) {
                // Only a pixel equal to 0 (fully transparent black) is skipped, so a faint
                // antialiased edge still counts as a hit.
                if (pixel != Color.TRANSPARENT) {
                    // we have a valid hit
                    return node;
                }
            }
            return null;
        } finally {
            canvas.restore();
        }
    }

    /**
     * The square is 40 pixels wide around the truncated point; (10.7, 30.2) gives (-10,10,30,50).
     */
    public Region createTouchRegion(float x, float y) {
        final int halfSize = 20;
        final int x1 = (int) x - halfSize;
        final int y1 = (int) y - halfSize;
        final int x2 = (int) x + halfSize;
        final int y2 = (int) y + halfSize;

        Rect intRect = new Rect(x1, y1, x2, y2);
        return new Region(intRect);
    }

    /**
     * Uses whatever document transform is current, which hitTestDocument assigns.
     */
    public boolean hitTest(Traversable shape, float x, float y) {
        final Region localHitTarget = createTouchRegion(x, y);
        final Traversable hitNode = hitTestNode(shape, localHitTarget);
        if (hitNode != null) {
            return true;
        }
        return false;
    }

    public void setTransform(Matrix matrix) {
        transformMatrix = matrix;
    }

    /**
     * Walking from the last child back tests later children first, and a child's descendants are
     * searched before the child itself, so the first hit found is returned at once.
     */
    public DaltetroDomNode findHitNode(DaltetroDomNode parent, Region localRegion) {
        if (parent.getChildren() == null) {
            return null;
        }
        for (ListIterator<DaltetroDomNode> it = parent.getChildren().listIterator(parent.getChildren().size()); it.hasPrevious(); ) {
            DaltetroDomNode node = it.previous();
            // call findHitNode recursively
            DaltetroDomNode hitNode = findHitNode(node, localRegion);
            if (hitNode == null) {
                // only hit-test selectable nodes
                hitNode = node.isSelectable() ? (DaltetroDomNodeImpl) hitTestNode(node, localRegion) : null;
            }
            if (hitNode != null) {
                return hitNode;
            }
        }
        return null;
    }

    @Override
    public void setHitTestEnabled(boolean hitTestEnabled) {
        // The argument is ignored.
        super.setHitTestEnabled(false);
    }

    @Override
    public void execute(ActiveText hyperText) {
        // The origin is mapped through the inverse transform and then the transform before
        // transformActive receives it.
        final Matrix mInverted = new Matrix();
        transform.invert(mInverted);
        float[] finalActiveOrigin = new float[]{hyperText.getOrigin().getX(), hyperText.getOrigin().getY()};
        mInverted.mapPoints(finalActiveOrigin);
        transform.mapPoints(finalActiveOrigin);
        transformActive(hyperText, finalActiveOrigin);
    }


    @Override
    public void execute(DaltetroDomStamp stamp) {
        renderStamp(stamp, false);
    }

    public DaltetroDomNode hitTestDocument(DaltetroDomDocument root, float x, float y) {
        if (root == null) {
            return null;
        }

        // A new transform is built from the document on every call and shared with the render
        // state, so drawing and the hit rectangle use the same mapping onto the bitmap.
        transform = new TransformMatrix(200, 200, root, false);
        getRenderState().setTransform(transform);
        Region region = createTouchRegion(x, y);
        return findHitNode(root, region);
    }
}
