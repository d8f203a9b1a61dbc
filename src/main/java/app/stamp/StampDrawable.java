/*
 * Base for stamp shapes that start in a 100-by-100 design space. It moves that space so the design
 * point (38, 50) sits at the origin, then scales about the origin. A shape can be drawn onto an
 * Android Canvas, written as scaled segments into a PDF content stream, or turned into a shadow
 * bitmap placed as a PDF image. The drawing methods share one scratch scale matrix and one
 * reusable Path.
 */
package app.stamp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.fonts.PathSegment;
import app.fonts.SvgPathParser;
import app.path.PathBuilder;

import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfContentByte;

import crop.PdfHelper;

import shadow.ShadowBitmap;
import shadow.ShadowBitmapCreator;
import shadow.ShadowCreator;

import java.io.ByteArrayOutputStream;
import java.util.List;

public abstract class StampDrawable {
    /**
     * Set up in the constructor before any subclass field initializer runs, so subclass
     * constructors can apply it to their paths.
     */
    protected Matrix offsetMatrix;
    /**
     * Scratch matrix that each method resets before use, so no scale carries over between calls.
     */
    protected Matrix scaleMatrix;
    /**
     * Reusable result holder for scalePath; each call overwrites the Path returned earlier.
     */
    private Path cachedPath;
    /**
     * The constructor always assigns a ShadowBitmapCreator, which is what makes the casts in
     * drawWithShadow hold.
     */
    private ShadowCreator shadowRenderer;
    private PdfHelper shadowEffect;

    public StampDrawable() {
        offsetMatrix = new Matrix();
        // 100 * 0.38 = 38 and 100 * 0.50 = 50, so the point (38, 50) moves to (0, 0). The disc
        // centre (39.171, 50), for example, becomes (1.171, 0).
        offsetMatrix.postTranslate(-100 * 0.38f, -100 * 0.50f);
        scaleMatrix = new Matrix();
        cachedPath = new Path();
        shadowRenderer = new ShadowBitmapCreator();
        shadowEffect = new PdfHelper();
    }

    /**
     * The original shape is 100x100, so we need to scale it down if
     * scale factor is given.
     */
    protected void drawPath(Canvas canvas, Paint paint, Path src, float scale) {
        cachedPath = scalePath(src, scale);

        canvas.drawPath(cachedPath, paint);
    }

    /**
     * Adds the path segments, scaled by scale, to cb without painting them; the caller then calls
     * fill() or stroke(). A null segment list adds nothing.
     */
    public void drawScaled(PdfContentByte cb, SvgPathParser pathParser,
            float scale) {

        scaleMatrix.reset();
        scaleMatrix.postScale(scale, scale);

        // The scale is applied to the parser before the segments are produced, so every emitted
        // segment is already scaled.
        pathParser.transform(scaleMatrix);
        List<PathSegment> segs = pathParser.parseSegments();

        if (segs != null) {
            for (int i = 0; i < segs.size(); ++i) {
                segs.get(i).drawTo(cb);
            }
        }
    }

    /**
     * Renders path as a stroked shadow bitmap and places it as a PNG image in cb. The given Path
     * is transformed in place, so a caller that needs it afterwards has to pass a copy.
     */
    protected void drawWithShadow(PdfContentByte cb, Path path, float scale) {
        Paint paint = new Paint(((ShadowBitmapCreator) shadowRenderer).createDefaultPaint());
        paint.setColor(StampModel.SHADOW_COLOR);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);

        ((ShadowBitmapCreator) shadowRenderer).setPaint(paint);

        // postTranslate then postScale maps y to -(y + height). With a height of 38, y 0 becomes
        // -38 and y 10 becomes -48.
        Matrix inverseAxisTransform = new Matrix();

        RectF bounds = new RectF();
        path.computeBounds(bounds, false);

        inverseAxisTransform.postTranslate(0, bounds.height());
        inverseAxisTransform.postScale(1, -1);

        path.transform(inverseAxisTransform);
        scaleMatrix.reset();
        scaleMatrix.postScale(scale, scale);
        path.transform(scaleMatrix);
        // The bounds were taken before the flip and are only scaled here. They set where the image
        // is placed.
        scaleMatrix.mapRect(bounds);

        float strokeWidth = 2.0f;

        ShadowBitmap bitmap = ((ShadowBitmapCreator) shadowRenderer)
                .createShadowBitmap(path, (float) strokeWidth, 0, -2);

        Bitmap realBitmap = bitmap.getBitmap();
        // Returning here skips the saveState below, so the graphics state stays balanced.
        if (realBitmap == null) {
            return;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        realBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        cb.saveState();

        try {
            Image image = Image
                    .getInstance(out.toByteArray());

            // The image's lower-left corner is the scaled bounds corner minus the bitmap's own
            // offsets.
            image.setAbsolutePosition(bounds.left - bitmap.getOffsetX(), bounds.top - bitmap.getOffsetY());

            shadowEffect.setPageScale(cb, 0.4f /* scale */);

            cb.addImage(image);
        } catch (Exception e) {
            // Failures while building or adding the image are printed and skipped. restoreState
            // still runs because it sits after the catch.
            e.printStackTrace();
        }

        cb.restoreState();
    }

    /**
     * Copies src into the shared cachedPath and scales it about the origin. Because the shapes are
     * already centred near the origin, they shrink in place: at scale 0.5, (1.171, 0) goes to
     * (0.5855, 0).
     */
    protected Path scalePath(Path src, float scale) {
        /* Expands at origin, without displacement. */
        cachedPath.set(src);

        scaleMatrix.reset();
        scaleMatrix.postScale(scale, scale);

        cachedPath.transform(scaleMatrix);

        return cachedPath;
    }

    public abstract Path getPath();

	public abstract PathBuilder getShapeBuilder();
}
