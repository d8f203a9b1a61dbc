/*
 * Renders a page document into a thumbnail bitmap, or for an ENInkHuaWeiControl decodes a stored
 * snapshot file instead. setSize must be called before renderThumbnail. It stores the target pixel
 * size and a uniform scale in the shared matrix, which the drawing canvas then applies. Drawing
 * fills and strokes each stroke path with two reused Paint objects. Any Throwable raised while
 * drawing is reported to the control, and the method returns null.
 */
package ink.pagerender;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.InkControl;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageNode;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.messaging.PageRenderer;

import backend.ErrorReport;
import logging.Logger2;

import java.util.List;
import java.util.Objects;

public class OfflinePageRenderer extends PageRenderer {

    /**
     * Maps page units to bitmap pixels; setSize sets it to a uniform scale and renderThumbnail
     * concatenates it onto each canvas.
     */
    Matrix matrix = new Matrix();
    float scale;
    int pageWidth;
    int pageHeight;
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Multiplier applied to each stroke's own width when stroking; setSize resets it to 1.
     */
    private float strokeScale = 1f;
    private InkControl control;

    public OfflinePageRenderer(InkControl control) {
        this.control = control;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(0xffff0000);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStrokeWidth(1);
        fillPaint.setColor(0xffff0000);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public Bitmap renderThumbnail(long pageIndex, Document2 list, boolean fitContent) {
        // Only non-HuaWei controls draw the page here; a HuaWei control skips drawing and falls
        // through to the snapshot decode at the end.
        if (control == null || !(control instanceof ENInkHuaWeiControl)) {

            try {
                int pageHeight = this.pageHeight;
                // With fitContent, the bitmap height is cut down to the scaled content plus
                // padding. A full-height page is used otherwise.
                if (fitContent) {
                    RectF bounds = list.getBounds();
                    PUSizeF size = new PUSizeF(list.getSize());
                    float scale = Math.min(pageWidth / size.x, this.pageHeight / size.y);
                    // Bounds are in page units, so multiplying by the stored scale moves them into
                    // bitmap pixels.
                    bounds.top *= this.scale;
                    bounds.left *= this.scale;
                    bounds.right *= this.scale;
                    bounds.bottom *= this.scale;
                    // The padding is 10% of the content height but at least 20 px: 400 px of
                    // content gets 40 px above and below, while 100 px gets 20.
                    int inset = (int) Math.max(20.0, bounds.height() * 0.1);
                    bounds.inset(0, -inset);
                    bounds.intersect(0, 0, pageWidth, pageHeight);
                    // A floor of one sixth of the width keeps short content from giving a tiny
                    // bitmap: with width 600 and content ending at 50, the height becomes 100.
                    pageHeight = (int) Math.max(bounds.bottom, pageWidth / 6);
                }

                // RGB_565 has no alpha channel, so the white fill below forms the opaque
                // background.
                Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
                if (bitmap == null) {
                    Logger2.warn(String.format("=========== renderPageSurface: bitmap==null"));
                    return null;
                }
                Canvas canvas = new Canvas(bitmap);

                canvas.concat(matrix);
                // drawARGB fills the whole clip regardless of the matrix, so the background covers
                // the full bitmap.
                canvas.drawARGB(255, 255, 255, 255);

                List<PageNode> items = list.getElements();

                // 从后向前迭代绘制
                for (int i = items.size() - 1; i >= 0; i--) {
                    PageNode pageNode = items.get(i);
                    List<? extends InkElement> elements = pageNode.getChildren();
                    for (InkElement item : elements) {
                        if (item == null) {
                            Logger2.warn(String.format("=========== renderPageSurface: item==null"));
                            continue;
                        }
                        if (item.isStroke()) {
                            // 绘制笔迹
                            Stroke stroke = (Stroke) item;
                            Path path = stroke.getPath();
                            if (path != null && !path.isEmpty()) {

                                // The fill pass runs only when this value is nonzero; the value
                                // becomes the fill colour.
                                int fillColor = stroke.getPointCount();
                                if (fillColor != 0) {
                                    fillPaint.setColor(fillColor);
                                    canvas.drawPath(path, fillPaint);
                                }

                                // The stroke pass likewise runs only for a nonzero value, with the
                                // line width scaled by strokeScale.
                                int strokeColor = stroke.getSegmentCount();
                                if (strokeColor != 0) {
                                    strokePaint.setColor(strokeColor);
                                    strokePaint.setStrokeWidth(stroke.getWidth() * strokeScale);
                                    canvas.drawPath(path, strokePaint);
                                }
                            }
                        }
                    }
                }
                return bitmap;

            } catch (Throwable t) {
                // Drawing failures, including an invalid zero width or height passed to
                // createBitmap, end here and return null.
                control.reportError(new ErrorReport("PageCanvasOfflineRenderer:getBitmapForPage failed", true, t));
            }
            return null;
        }

        // The snapshot file is looked up by page index and a name built from the document's name;
        // decodeFile returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(control.getPageStore().getSnapshotFile(pageIndex, "penkit_snapshot_file_" + list.getName()).getPath());

    }

    @Override
    public void setSize(PUSizeF size, int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        // Fits the page inside the pixel box without distortion: a 1000×1400 page into 500×500
        // gives min(0.5, 0.357) = 0.357.
        float scale = Math.min(pageWidth / size.x, pageHeight / size.y);
        this.scale = scale;
        matrix.setScale(scale, scale);
        // Throws NullPointerException when the control has no page controller, leaving strokeScale
        // unchanged.
        Objects.requireNonNull(control.getPageController());
        strokeScale = 1f;
    }
}
