/*
 * Draws a snippet's shadow in two passes. The first pass builds an Android path from a rounded
 * shadow outline plus the box, rasterizes it with ShadowBitmapCreator, encodes it as PNG and
 * places the result as an iText image at the shadow position. The second pass fills the box and
 * the rounded shadow outline on the canvas after PdfHelper calls with the border color. Each pass
 * runs inside its own saved graphics state.
 */
package app.export.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

import crop.PdfHelper;

import shadow.ShadowBitmap;
import shadow.ShadowBitmapCreator;

import java.io.ByteArrayOutputStream;

public class ShadowDrawer {

    private final static int borderColor = BaseColor.LIGHT_GRAY.getRGB();
    private PdfHelper styler;
    /**
     * Black with an alpha of 70 out of 255.
     */
    private final static int shadowColor = Color.argb(70, 0, 0, 0);

    public ShadowDrawer()
    {
        styler = new PdfHelper();
    }

    public void drawShadow(PdfContentByte canvas, Rectangle boxPosition, float shadowSize) {
        // For example, a box (100,100)-(300,200) with size 45 gives left 77.5, bottom 122.5, right
        // 322.5 and top 155. The top is the box top minus the size.
        float shadowLeft = boxPosition.getLeft() - (shadowSize/2.0f);
        float shadowBottom = boxPosition.getBottom() + (shadowSize/2.0f);
        float shadowRight = (boxPosition.getLeft() - (shadowSize/2.0f)) + boxPosition.getWidth() + shadowSize;
        float shadowTop = (boxPosition.getBottom() + (shadowSize/2.0f)) + boxPosition.getHeight() - (shadowSize*1.5f);
        Rectangle shadow = new Rectangle(shadowLeft, shadowBottom, shadowRight, shadowTop);

        // Render the shadow outline to a bitmap and place it as an image
        canvas.saveState();
        styler.setPageScale(canvas, 0.2f);
        final Path shadowRect = new Path();

        float shadowRectLeft = shadow.getLeft();
        float shadowRectTop = shadow.getTop();
        float shadowRectRight = shadow.getRight();
        float shadowRectBottom = shadow.getBottom();
        float rd = 5.0f;
        // RectF takes left, top, right, bottom, so the iText top fills the RectF top slot here.
        // For the box below, the iText bottom fills it.
        RectF snippetShadow = new RectF(shadowRectLeft, shadowRectTop, shadowRectRight, shadowRectBottom);
        float boxLeft = boxPosition.getLeft();
        float boxBottom = boxPosition.getBottom();
        float boxRight = boxPosition.getRight();
        float boxTop = boxPosition.getTop();
        RectF snippetEmptyShadow = new RectF(boxLeft, boxBottom, boxRight, boxTop);

        // The path holds the rounded shadow outline and the box as two clockwise contours.
        shadowRect.addRoundRect(snippetShadow, rd, rd, Path.Direction.CW);
        shadowRect.addRect(snippetEmptyShadow, Path.Direction.CW);

        ShadowBitmapCreator shadowBitmapCreator = new ShadowBitmapCreator();
        Paint paint = shadowBitmapCreator.createDefaultPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadowColor);
        shadowBitmapCreator.setPaint(paint);

        Matrix flipShadow = new Matrix();
        // A half turn about the origin maps each point (x, y) to (−x, −y).
        flipShadow.preRotate(180);
        shadowRect.transform(flipShadow);

        // The bitmap's offsets are subtracted when the image is placed, so the image lines up with
        // the shadow rect.
        ShadowBitmap shadowBitmap = shadowBitmapCreator.createShadowBitmap(shadowRect, 1.0f, 0,0);
        ByteArrayOutputStream shadowStream = new ByteArrayOutputStream();
        final Bitmap shadows = shadowBitmap.getBitmap();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        shadows.compress(Bitmap.CompressFormat.PNG, 100, shadowStream);
        try
        {

            final Image bottomImage = Image.getInstance(shadowStream.toByteArray());
            bottomImage.setAbsolutePosition(shadow.getLeft() - shadowBitmap.getOffsetX(),
                    (shadow.getTop() - shadowBitmap.getOffsetY() + 1));
            // If image creation fails, the error is printed and only the image is skipped. The
            // bitmap is still recycled and the state is restored.
            canvas.addImage(bottomImage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Frees the bitmap's pixels. This must come after compress, which has already copied them
        // into the stream.
        shadows.recycle();

        canvas.restoreState();

        // Second pass over the snippet box and the rounded shadow bounds
        canvas.saveState();
        styler.setZoomLayout(canvas, 3);
        styler.addPageEvents(canvas, borderColor);

        canvas.rectangle(boxPosition.getLeft(), boxPosition.getBottom(), boxPosition.getWidth(), boxPosition.getHeight());
        // The corner radius 5 matches rd used for the bitmap outline; a single fill covers both
        // shapes.
        canvas.roundRectangle(shadow.getLeft(), shadow.getBottom(), shadow.getWidth(), shadow.getHeight(), 5);
        canvas.fill();
        canvas.restoreState();
    }
}
