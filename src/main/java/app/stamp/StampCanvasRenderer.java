/*
 * Draws one stamp onto an Android canvas. draw() picks the shape and color from the stamp name and
 * scales everything by the bounds height over 100. It can ring the bounds in the selection color,
 * then translates to the bounds' center and paints layers back to front. Any text bubble goes
 * first, so the white backing circle, the shadowed ring and tail, and the colored ring, shape and
 * tail fill all land on top of it. The bubble helpers share the textBounds, arrowBounds and
 * arrowPath fields and the caller's paint, whose style, color, stroke width and text size stay
 * changed after the call.
 */
package app.stamp;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.evernote.messaging.PageRenderer;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.obnevio.oldEverTask.R;
import app.daltetro.render2.ShapePaint;
import elbetix.RenderTheme;
import shadow.ShadowParams;

/**
 * Renders stamps to a canvas.
 * <p>
 * The draw() method renders the ring, tail and shape of a stamp. The rest
 * of the code is used for the stamp text rendering and placement.
 */
public class StampCanvasRenderer implements RenderTheme {

    private final Resources resources;
    private final int selectedColor;
    private Rect textBounds = new Rect(); // track the text bounds
    private RectF arrowBounds = new RectF(); // pointer of the arrow arc
    private Path arrowPath = new Path(); // pointer of the arrow arc
    /**
     * Ring, backing circle and tail geometry serve every stamp; getStampRenderer picks one of the
     * five shape instances below by stamp name.
     */
    private RingShape headRenderer = new RingShape();
    private CircleShape shadowRenderer = new CircleShape();
    private StampTail tailRenderer = new StampTail();
    private CheckmarkShape approvedRenderer = new CheckmarkShape();

    private QuestionShape questionRenderer = new QuestionShape();
    private ExclaimShape exclaimRenderer = new ExclaimShape();
    private RejectShape rejectRenderer = new RejectShape();
    private PerfectShape perfectRenderer = new PerfectShape();

    /**
     * Both stay null until their setters run, and every shadow draw is skipped while either one is
     * null.
     */
    private PageRenderer shadowEffect;
    private ShadowParams shadowSettings;

    // stamp specific
    private int color;

    public StampCanvasRenderer(Resources res) {
        this.resources = res;
        // Read once here and used only for the selection border that draw() puts around the
        // bounds.
        this.selectedColor = res.getColor(R.color.selected_color);
    }

    /**
     * Called to set the shared shadow rendering settings.
     *
     * @param settings the shadow settings to use
     */
    @Override
    public void setShadowStyle(ShadowParams settings) {
        shadowSettings = settings;
    }

    /**
     * Sets the shared shadow effect object to use for rendering
     * shadows.
     *
     * @param effect the effect
     */
    @Override
    public void setShadowEffect(PageRenderer effect) {
        shadowEffect = effect;
    }

    /**
     * Builds one combined outline from the ring plus, for stamps with a tail, the tail rotated to
     * the stamp's angle, both scaled by objectScale, and hands it to the shadow effect. The
     * outline is a new Path, so the tail renderer's reused rotated path can be overwritten
     * afterwards without changing it.
     */
    private void drawShadow(Canvas cb, ShapePaint shapePaint, DaltetroDomStamp stamp, float objectScale) {
        if (headRenderer == null) {
            return;
        }
        // draw shadow
        Path shadowPath = new Path(headRenderer.scalePath(headRenderer.getPath(), objectScale));
        if (stamp.hasTail() && tailRenderer != null) {
            shadowPath.addPath(tailRenderer.scalePath(tailRenderer.getRotatedPath(stamp.getTailAngleInDegrees()), objectScale));
        }
        if (shadowEffect != null && shadowSettings != null) {
            shadowEffect.draw(shadowSettings, cb, shapePaint, 4.01F, shadowPath);
        }
    }

    /**
     * Maps each of the five known stamp names to an opaque ARGB color, such as 0xFF00B950 for the
     * approved name; any other name yields 0, which is fully transparent.
     */
    private int getCanvasColor(DaltetroDomStamp stamp) {
        return stamp.getStampName().equals("com.evernote.daltetro.approved") ? 0xFF00B950 :
                stamp.getStampName().equals("com.evernote.daltetro.question") ? 0xFF367BD9 :
                        stamp.getStampName().equals("com.evernote.daltetro.exclaim") ? 0xFFFF8214 :
                                stamp.getStampName().equals("com.evernote.daltetro.rejected") ? 0xFFED1E1E :
                                        stamp.getStampName().equals("com.evernote.daltetro.perfect") ? 0xFFFF1E64 :
                                                0x00000000;
    }

    /**
     * Returns the shape instance for a known stamp name and null for any other name, which makes
     * draw() return before it touches the canvas.
     */
    private StampShape getStampRenderer(DaltetroDomStamp stamp) {
        if (stamp.getStampName().equals("com.evernote.daltetro.approved"))
            return approvedRenderer;
        else if (stamp.getStampName().equals("com.evernote.daltetro.question"))
            return questionRenderer;
        else if (stamp.getStampName().equals("com.evernote.daltetro.exclaim"))
            return exclaimRenderer;
        else if (stamp.getStampName().equals("com.evernote.daltetro.rejected"))
            return rejectRenderer;
        else if (stamp.getStampName().equals("com.evernote.daltetro.perfect"))
            return perfectRenderer;
        else
            return null;
    }

    /**
     * Sets fill style, sans-serif and a text size of 20 per scale unit on the shared paint, then
     * stores the text's pixel extent in textBounds. Both bubble helpers need this to run first,
     * because their geometry reads textBounds.width() and drawLabel reads the text size set here.
     * Example: bounds 200 high give scale 2 and text size 40.
     */
    private void measureText(DaltetroDomStamp stamp, ShapePaint shapePaint, float objectScale) {
        Paint paint = shapePaint;
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(20f * objectScale);
        paint.getTextBounds(stamp.getText(), 0, stamp.getText().length(), textBounds);
    }

    private void drawLabel(String text, float left, ShapePaint shapePaint, Canvas cb) {
        Paint paint = shapePaint;
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.SANS_SERIF);
        // The baseline goes a third of the text size below the bubble's center line, which is y 0
        // after draw() translates. Text size 40 puts it at y 13.33.
        float baseline = paint.getTextSize() / 3f;
        cb.drawText(text, left, baseline, shapePaint);
    }

    /**
     * Builds a bubble that starts at the scaled point (21.63, 16.15), runs past the text and ends
     * in a half-ellipse bulging right, then strokes it, fills it and draws the label inside. With
     * scale 2 and text 100 wide, pos becomes (43.26, 32.3) and the padding is 28. The straight
     * edges run from x 43.26 to 171.26, and the arc box spans x 141.26 to 201.26.
     */
    private void drawTextOnRight(DaltetroDomStamp stamp, Canvas canvas, ShapePaint shapePaint, float objectScale, boolean forExport) {
        String text = stamp.getText();
        if (text == null) {
            return;
        }
        measureText(stamp, shapePaint, objectScale);

        // text bubble vars
        float headPadding = 14f * objectScale; // padding between the ring and the text
        float[] pos = new float[]{21.63f, 16.15f}; // bubble start, before scaling
        Matrix mat = new Matrix();
        mat.postScale(objectScale, objectScale);
        mat.mapPoints(pos);

        float textLeftOffset = pos[0] + textBounds.width() + headPadding;
        float arrowRadius = 15f * objectScale; // radius of right edge
        // The arc box is 2 × arrowRadius wide and exactly as tall as the bubble, centered on the
        // end of the straight edges.
        arrowBounds.set(textLeftOffset - arrowRadius, -pos[1], textLeftOffset + arrowRadius, pos[1]);
        arrowPath.reset();
        arrowPath.moveTo(pos[0], -pos[1]);
        arrowPath.lineTo(textLeftOffset, -pos[1]);
        // Sweeping +180 degrees from -90 goes from the top through the right-most point to the
        // bottom, joining the top edge to the bottom edge.
        arrowPath.arcTo(arrowBounds, -90, 180);
        arrowPath.lineTo(pos[0], pos[1]);
        arrowPath.close();
        Paint paint = shapePaint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        // A light stroke comes first and then a dark fill of the same path; the fill covers the
        // inner half of the stroke and leaves a border.
        paint.setColor(0xF2FFFFFF);
        if (shadowEffect != null && shadowSettings != null) {
            // The shadow effect gets its own Paint copy of the stroke settings, so any change made
            // to that paint does not reach the stroke and fill drawn next.
            shadowEffect.draw(shadowSettings, canvas, new Paint(shapePaint), 4.01F, arrowPath);
        }
        canvas.drawPath(arrowPath, shapePaint);

        // draw fill
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCC000000);
        canvas.drawPath(arrowPath, shapePaint);

        // draw label
        drawLabel(text, pos[0] + headPadding, shapePaint, canvas);
        if (forExport) {
            // the looked-up direction is not used
            DaltetroDomText.TextDirection.getDirectionFromText(stamp.getText());
        }
    }

    /**
     * Mirror of drawTextOnRight: the bubble starts at the scaled point (-19.63, 16.15) and grows
     * left. With scale 1 and text 50 wide, textLeftOffset is -19.63 - 50 - 14 = -83.63 and the arc
     * box spans x -98.63 to -68.63.
     */
    private void drawTextOnLeft(DaltetroDomStamp stamp, Canvas canvas, ShapePaint shapePaint, float objectScale, boolean forExport) {
        String text = stamp.getText();
        if (text == null) {
            return;
        }
        measureText(stamp, shapePaint, objectScale);
        // draw bubble
        float points[] = new float[]{-19.63f, 16.15f};
        Matrix mat = new Matrix();
        mat.postScale(objectScale, objectScale);
        mat.mapPoints(points);

        float headPadding = 14f * objectScale; // padding between tail and head
        float textLeftOffset = points[0] - textBounds.width() - headPadding;
        float arrowRadius = 15f * objectScale; // radius of the circular part of the speech bubble
        arrowBounds.set(textLeftOffset - arrowRadius, -points[1], textLeftOffset + arrowRadius, points[1]);
        arrowPath.reset();
        arrowPath.moveTo(points[0], -points[1]);
        arrowPath.lineTo(textLeftOffset, -points[1]);
        // Starting at 270 degrees (the top) and sweeping -180 runs counter-clockwise through the
        // left-most point to the bottom, which gives the rounded left end.
        arrowPath.arcTo(arrowBounds, 270, -180);
        arrowPath.lineTo(points[0], points[1]);
        arrowPath.close();
        Paint paint = shapePaint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(0xF2FFFFFF);
        if (shadowEffect != null && shadowSettings != null) {
            shadowEffect.draw(shadowSettings, canvas, new Paint(shapePaint), 4.01F, arrowPath);
        }
        canvas.drawPath(arrowPath, shapePaint);
        // draw fill
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCC000000);
        canvas.drawPath(arrowPath, shapePaint);
        // The label starts at textLeftOffset and ends headPadding short of the bubble's start
        // point, the same spacing the right-hand bubble uses.
        drawLabel(text, points[0] - headPadding - textBounds.width(), shapePaint, canvas);
        if (forExport) {
            // the looked-up direction is not used
            DaltetroDomText.TextDirection.getDirectionFromText(stamp.getText());
        }
    }

    /**
     * Returns the localized default caption for each of the five known stamp names and null for
     * any other name.
     */
    public String getDefaultText(DaltetroDomStamp stamp) {
        if (stamp.getStampName().equals("com.evernote.daltetro.approved")) {
            return this.resources.getString(R.string.default_accept_stamp);
        } else if (stamp.getStampName().equals("com.evernote.daltetro.question")) {
            return this.resources.getString(R.string.default_question_stamp);
        } else if (stamp.getStampName().equals("com.evernote.daltetro.exclaim")) {
            return this.resources.getString(R.string.default_exclamation_stamp);
        } else if (stamp.getStampName().equals("com.evernote.daltetro.rejected")) {
            return this.resources.getString(R.string.default_reject_stamp);
        } else if (stamp.getStampName().equals("com.evernote.daltetro.perfect")) {
            return this.resources.getString(R.string.default_perfect_stamp);
        } else {
            return null;
        }
    }

    /**
     * Synchronized because it writes the color field and the reused bubble and tail geometry, so
     * two threads drawing through one instance would overwrite each other's paths. The showDebug
     * flag reaches the bubble helpers as their forExport argument. Example: bounds 200 high give
     * objectScale 2, so ring and tail strokes are 8 wide.
     */
    public synchronized void draw(Canvas canvas, ShapePaint shapePaint, DaltetroDomStamp stamp, RectF stampBounds, boolean showDebug, boolean isSelected) {
        color = getCanvasColor(stamp);
        final StampDrawable stampShape = getStampRenderer(stamp);
        // Unknown names return here before the paint is changed or the canvas is saved, so nothing
        // is drawn and no restore is needed.
        if (stampShape == null) return;

        float objectScale = 1f * stampBounds.height() / 100f;
        Paint paint = shapePaint;
        paint.setAntiAlias(true);
        if (isSelected) {
            // draw the selection border
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(selectedColor);
            // Drawn in the caller's coordinates, before the translate, as a full 360-degree oval
            // that matches the bounds.
            canvas.drawArc(stampBounds, 0, 360, false, paint);
        }
        // Everything after this point is drawn relative to the bounds' center, and the restore at
        // the end undoes it.
        canvas.save();

        ///////////////////////////////////////// render text, if any ///////////////////////////
        canvas.translate(stampBounds.centerX(), stampBounds.centerY());

        // Null and empty text both skip the bubble. The bubble is drawn before the ring, so the
        // ring overlaps its near end.
        if (!TextUtils.isEmpty(stamp.getText())) {
            if (stamp.renderTextOnRight()) {
                drawTextOnRight(stamp, canvas, shapePaint, objectScale, showDebug);
            } else {
                drawTextOnLeft(stamp, canvas, shapePaint, objectScale, showDebug);
            }
        }

        ////////////////////////////////////// render circle/bubble at origin position /////////////////
        paint.setColor(color);
        // draw the white circle behind the ring
        paint.setStyle(Paint.Style.FILL);
        // Clears any shadow layer left on the paint before the light backing circle is filled.
        paint.clearShadowLayer();
        paint.setColor(0xF2FFFFFF);
        shadowRenderer.drawPath(canvas, paint, shadowRenderer.getPath(), objectScale);
        shadowRenderer.drawPath(canvas, paint, shadowRenderer.getPath(), objectScale);
        // draw shadow behind ring
        drawShadow(canvas, shapePaint, stamp, objectScale);
        // draw tail, if applicable
        if (stamp.hasTail()) {
            // The tail is stroked in the light color before the ring, so the colored fills drawn
            // later sit inside these light borders.
            int tailRotationDegrees = stamp.getTailAngleInDegrees();
            paint.setStrokeWidth(4.0f * objectScale);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xF2FFFFFF);
            tailRenderer.drawPath(canvas, paint, tailRenderer.getRotatedPath(tailRotationDegrees), objectScale);
        }

        paint.setStrokeWidth(4.0f * objectScale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xF2FFFFFF);
        // This is the light stroke of the ring; the next fill uses the same ring path in the stamp
        // color.
        headRenderer.drawPath(canvas, paint, headRenderer.getPath(), objectScale);
        paint.setColor(color);

        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        headRenderer.drawPath(canvas, paint, headRenderer.getPath(), objectScale);
        // draw stamp shape inside ring
        paint.setColor(color);
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        // The stamp's own shape goes over the ring fill, in the same stamp color.
        stampShape.drawPath(canvas, paint, stampShape.getPath(), objectScale);

        // The tail fill comes last, so it covers the inner half of the light tail stroke drawn
        // earlier.
        if (stamp.hasTail()) {
            int angleToDraw = stamp.getTailAngleInDegrees();
            paint.setStyle(Paint.Style.FILL);
            tailRenderer.drawPath(canvas, paint, tailRenderer.getRotatedPath(angleToDraw), objectScale);
        }

        canvas.restore();
    }
}
