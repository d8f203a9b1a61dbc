/*
 * Writes one stamp into an iText PDF content stream. drawStamp finds the shape and color from the
 * stamp name, scales by the bounds height over 100, and first draws any text bubble through
 * drawStampText. drawStampText builds the bubble outline in shapeBuilder and lets drawOutline
 * shade, fill and stroke it. drawStamp then translates to the bounds' center and layers the white
 * circle, the shadowed ring and tail, the white tail outline, the filled and outlined ring, the
 * stamp shape and the colored tail fill. Geometry and color live in fields that every call reuses.
 */
package app.stamp;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.fonts.FontRegistry;
import app.fonts.MissingFontException;
import app.fonts.SvgPathParser;
import app.path.PathBuilder;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import crop.PdfHelper;

/**
 * Renders stamps directly to a PDF document.
 * <p>
 * Stamps have multiple paths: a ring, an optional tail and a shape
 * stamped on top, plus an optional text bubble next to the ring.
 */
public class StampPdfRenderer {

    private Rect textBounds = new Rect(); // track the text bounds
    private RectF stampRect = new RectF(); // body of the text bubble
    private RectF circleRect = new RectF(); // end of speech bubble
    private SvgPathParser shapeBuilder = new SvgPathParser(); // building the speech bubble around the text
    private RingShape headRenderer = new RingShape();
    private CircleShape shadowRenderer = new CircleShape();
    private StampTail tailRenderer = new StampTail();
    private CheckmarkShape approvedRenderer = new CheckmarkShape();
    private QuestionShape questionRenderer = new QuestionShape();
    private ExclaimShape exclaimRenderer = new ExclaimShape();
    private RejectShape rejectRenderer = new RejectShape();
    private PerfectShape perfectRenderer = new PerfectShape();

    /**
     * Picks and lays out fonts for the text; its chunks may use different base fonts, which is why
     * widths are measured chunk by chunk.
     */
    private FontRegistry fontRenderer = new FontRegistry();
    private PdfHelper alphaHelper = new PdfHelper();
    // stamp specific
    private int color;
    /**
     * BaseColor form of color, set in drawStamp and used for each colored fill and stroke there.
     */
    private BaseColor currentColor;

    public StampPdfRenderer(Resources res) {
    }

    /**
     * Draws whatever bubble is in shapeBuilder, so it must follow a rebuild in drawStampText.
     * Shadow and bubble use scale 1 because the bubble's coordinates are already in page units.
     * The 0.9 setting and the colors sit inside a save/restore pair, so they do not reach the text
     * drawn afterwards.
     */
    private void drawOutline(PdfContentByte cb) {
        // draw shadow
        Path shadowPath = new Path(shapeBuilder.getPath());
        perfectRenderer.drawWithShadow(cb, shadowPath, 1);
        cb.saveState();
        alphaHelper.setPageScale(cb, 0.9f);
        // translucent dark bubble with a light border
        cb.setColorFill(new BaseColor(0xCC000000));
        cb.setColorStroke(new BaseColor(0xF2FFFFFF));
        cb.setLineWidth(2);
        perfectRenderer.drawScaled(cb, shapeBuilder, 1);
        // fillStroke paints the dark fill and the light 2-unit border of the current path in one
        // operation.
        cb.fillStroke();
        cb.restoreState();
    }

    /**
     * Lays out the text, sizes and places a bubble beside the ring, then draws the text chunk by
     * chunk. With bounds 100 high (scale 1), the head spans 20 above and 20 below the center. The
     * glyph height is ceil(40 × 0.55) = 22, and the baseline sits 22 / 4 = 5.5 below the center.
     */
    private void drawStampText(DaltetroDomStamp stamp, RectF stampBounds, PdfContentByte cb, float scale, float yflip) throws Exception {
        String text = stamp.getText();
        if (text == null) {
            return;
        }
        float headOuterRadius = 20f * scale;
        float headPadding = 6.65f * scale;
        float tailLength = 52f * scale / 2f;

        float headMinY = stampBounds.centerY() - headOuterRadius;
        float headMaxY = stampBounds.centerY() + headOuterRadius;
        float textGlyphHeight = (float) Math.ceil((headMaxY - headMinY) * 0.55f);
        try {
            fontRenderer.findFontForText(text);
        } catch (MissingFontException e) {
            // load the built-in Helvetica bold font
            BaseFont.createFont("Helvetica-Bold", "Cp1252", false);
        }

        Phrase textRenderer = fontRenderer.layoutText(text, false);
        // sum the widths of all chunks
        float textGlyphWidth = 0;
        // Each chunk is measured in its own base font at the glyph height, and the sum becomes the
        // text width of the bubble.
        for (Chunk text1 : textRenderer.getChunks()) {
            String string = text1.getContent();
            float o = text1.getFont().getBaseFont().getWidthPoint(string, textGlyphHeight);
            textGlyphWidth += o;
        }
        float mTextHeight = textGlyphHeight;
        textBounds.set(0, (int) mTextHeight, (int) textGlyphWidth, 0);
        // the text goes to the right unless the tail points to the right
        int tailDirection;
        if (stamp.hasTail()) {
            // Adding 360 before the modulo maps angles from -360 upward into 0..359. For example,
            // -30 becomes 330, which falls in the band around 0 and puts the text on the left.
            int angleToDraw = stamp.getTailAngleInDegrees() + 360;
            angleToDraw = angleToDraw % 360;
            if (angleToDraw >= 315 || angleToDraw <= 45) {
                tailDirection = 0;
            } else {
                tailDirection = 1;
            }
        } else {
            // A stamp without a tail always gets its text on the right.
            tailDirection = 1;
        }
        float textLeftOffset;
        float textLabelLeftOffset;
        if (tailDirection != 0) {
            // position text to right of stamp
            textLeftOffset = stampBounds.centerX() + headOuterRadius;
            textLabelLeftOffset = stampBounds.centerX() + tailLength + headPadding;
        } else {
            // position text to left of stamp
            textLeftOffset = stampBounds.centerX() - headOuterRadius - headPadding - textBounds.width();
            textLabelLeftOffset = textLeftOffset - headPadding;
        }
        stampRect.set(textLeftOffset, headMinY, textBounds.width() + textLeftOffset, headMaxY);
        if (tailDirection != 0) {
            // The right end is a cubic from the body's top-right to its bottom-right corner, with
            // both control points 2 × headRadius further right, one level with the top and one
            // with the bottom. At scale 1 that offset is 34, and the curve's widest point, at its
            // middle, reaches 0.75 × 34 = 25.5 past the body.
            float headRadius = 34f * scale / 2f;
            circleRect.set(stampRect.right - headRadius, stampRect.top, stampRect.right + headRadius, stampRect.bottom);
            shapeBuilder.reset();
            shapeBuilder.moveTo(stampRect.left, stampRect.top);
            shapeBuilder.lineTo(stampRect.right, stampRect.top);
            shapeBuilder.cubicTo(circleRect.right + headRadius, circleRect.centerY() - (circleRect.centerY() - circleRect.top),
                    circleRect.right + headRadius, circleRect.centerY() + (circleRect.centerY() - circleRect.top),
                    stampRect.right, stampRect.bottom);
            shapeBuilder.lineTo(stampRect.left, stampRect.bottom);
            shapeBuilder.close();
            drawOutline(cb);
        } else {
            // Mirror image of the right case: the curve bulges left, and the straight edges start
            // headRadius right of the body, under the ring that is drawn later.
            float headRadius = 34f * scale / 2f;
            circleRect.set(stampRect.left - headRadius, stampRect.top, stampRect.left + headRadius, stampRect.bottom);
            shapeBuilder.reset();
            shapeBuilder.moveTo(stampRect.right + headRadius, stampRect.top);
            shapeBuilder.lineTo(stampRect.left, stampRect.top);
            shapeBuilder.cubicTo(circleRect.left - headRadius, circleRect.centerY() - (circleRect.centerY() - circleRect.top),
                    circleRect.left - headRadius, circleRect.centerY() + (circleRect.centerY() - circleRect.top),
                    stampRect.left, stampRect.bottom);
            shapeBuilder.lineTo(stampRect.right + headRadius, stampRect.bottom);
            shapeBuilder.close();
            drawOutline(cb);
        }
        float textGlyphBaseline = textGlyphHeight / 4f + stampBounds.centerY();
        cb.saveState();
        cb.beginText();
        float lineWidth = textGlyphHeight;
        cb.setLineWidth(lineWidth);
        // Sets round caps and joins, white fill and stroke, and text rendering mode 0, which fills
        // the glyphs only.
        cb.setLineCap(1);
        cb.setLineJoin(1);
        cb.setColorStroke(new BaseColor(0xFFFFFFFF));
        cb.setColorFill(new BaseColor(0xFFFFFFFF));
        cb.setTextRenderingMode(0);
        // Translating and then flipping maps a y value to yflip − y, so passing yflip −
        // textGlyphBaseline below puts each chunk's baseline at textGlyphBaseline in the bubble's
        // coordinates.
        cb.transform(AffineTransform.getTranslateInstance(0, yflip));
        cb.transform(AffineTransform.getScaleInstance(1, -1));
        for (Chunk text1 : textRenderer.getChunks()) {
            String string = text1.getContent();
            cb.setFontAndSize(text1.getFont().getBaseFont(), textGlyphHeight);
            float mTextWidth2 = text1.getFont().getBaseFont().getWidthPoint(string, textGlyphHeight);
            // draw the text
            cb.showTextAligned(0, string, textLabelLeftOffset, yflip - textGlyphBaseline, 0);
            // Advances by the chunk's width, so chunks in different fonts sit end to end.
            textLabelLeftOffset += mTextWidth2;
        }
        cb.endText();
        cb.restoreState();
    }

    /**
     * Unknown stamp names return before anything is written to the stream. Example: bounds 100
     * high give objectScale 1, so the white tail outline is 4 units wide.
     */
    public void drawStamp(PdfContentByte cb, DaltetroDomStamp stamp, RectF stampBounds, float yflip) {
        // rendering a stamp is non-trivial due to its speech bubble/ring structure
        StampDrawable drawable = null;
        if (stamp.getStampName().equals("com.evernote.daltetro.approved")){
            drawable = approvedRenderer;
        }else if (stamp.getStampName().equals("com.evernote.daltetro.question")){
            drawable = questionRenderer;
        }else if (stamp.getStampName().equals("com.evernote.daltetro.exclaim")){
            drawable = exclaimRenderer;
        }else if (stamp.getStampName().equals("com.evernote.daltetro.rejected")){
            drawable = rejectRenderer;
        }else if (stamp.getStampName().equals("com.evernote.daltetro.perfect")){
            drawable = perfectRenderer;
        }
        if (drawable == null) {
            return;
        }

        PathBuilder svgPath = drawable.getShapeBuilder();

        color = stamp.getStampName().equals("com.evernote.daltetro.approved") ? 0xFF00B950 :
                stamp.getStampName().equals("com.evernote.daltetro.question") ? 0xFF367BD9 :
                        stamp.getStampName().equals("com.evernote.daltetro.exclaim") ? 0xFFFF8214 :
                                stamp.getStampName().equals("com.evernote.daltetro.rejected") ? 0xFFED1E1E :
                                        stamp.getStampName().equals("com.evernote.daltetro.perfect") ? 0xFFFF1E64 :
                                                0x00000000;
        // An unmatched name never reaches this line, because those names return above, so the
        // transparent 0 case is not used here.
        currentColor = new BaseColor(color);
        float objectScale = 1 * stampBounds.height() / 100f;

        if (!TextUtils.isEmpty(stamp.getText())) {
            // Text errors, including font and layout exceptions, are printed and swallowed, so the
            // stamp body is still drawn.
            try {
                drawStampText(stamp, stampBounds, cb, objectScale, yflip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ////////////////////////////////////// render circle/bubble at origin position /////////////////
        cb.saveState();
        cb.setLineWidth(2);
        cb.setLineCap(1);
        cb.setLineJoin(1);
        // Ring, tail and shape coordinates are relative to the stamp's center from here until the
        // outer restore at the end.
        cb.transform(AffineTransform.getTranslateInstance(stampBounds.centerX(), stampBounds.centerY()));
        cb.setColorStroke(currentColor);
        cb.setColorFill(currentColor);
        cb.saveState();
        // The 0.9 setting applies only to the backing circle, between this save and its matching
        // restore.
        alphaHelper.setPageScale(cb, 0.9f);
        // draw the white outline
        shadowRenderer.drawShadowed(cb, new BaseColor(0xF2FFFFFF), objectScale);
        cb.restoreState();
        // create ring geometry
        Path allPath = new Path(headRenderer.getPath());
        if (stamp.hasTail()) {
            allPath.addPath(tailRenderer.getRotatedPath(stamp.getTailAngleInDegrees()));
        }
        headRenderer.drawWithShadow(cb, allPath, objectScale);
        // draw the white tail outline
        if (stamp.hasTail()) {
            int tailAngle = stamp.getTailAngleInDegrees();
            cb.saveState();
            // The white tail outline is stroked 4 × scale wide before the ring fill, so the
            // colored tail drawn last covers its inner half.
            tailRenderer.drawScaled(cb, tailRenderer.getRotatedText(tailAngle), objectScale);
            cb.setLineWidth(4 * objectScale);
            cb.setColorFill(new BaseColor(0xF2FFFFFF));
            cb.setColorStroke(new BaseColor(0xF2FFFFFF));
            cb.stroke();
            cb.restoreState();
        }
        headRenderer.drawFilled(cb, objectScale);
        headRenderer.drawOutlined(cb, currentColor, objectScale);
        // draw the stamp shape inside the ring
        cb.saveState();
        // The drawable's path is parsed again from its text form into a new parser on each call.
        SvgPathParser shapeParser = new SvgPathParser();
        shapeParser.parseData(svgPath.toString());
        cb.setColorFill(currentColor);
        cb.setColorStroke(currentColor);
        drawable.drawScaled(cb, shapeParser, objectScale);
        cb.fill();
        cb.restoreState();
        // draw the tail with fill = ring color
        if (stamp.hasTail()) {
            int tailAngle = stamp.getTailAngleInDegrees();
            cb.saveState();
            // The tail fill comes last, in the stamp color, on top of the white outline drawn
            // before the ring.
            tailRenderer.drawScaled(cb, tailRenderer.getRotatedText(tailAngle), objectScale);
            cb.setColorFill(currentColor);
            cb.setColorStroke(currentColor);
            cb.fill();
            cb.restoreState();
        }
        cb.restoreState();
    }
}
