package app.textmeasure;

import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;

import app.daltetro.render2.ShapePaint;
import app.daltetro.render2.TransformMatrix;

public class TextBoundsMeasurer implements TextMeasurer {

    private TransformMatrix transform;
    private TransformMatrix inverseTransform;
    private ShapePaint paint;


    public TextBoundsMeasurer(TransformMatrix transform) {
        this.transform = transform;
        inverseTransform = new TransformMatrix();
        // The inverse is computed once here, so later changes to the shared matrix are not
        // reflected in it; a new measurer is needed after the transform changes.
        transform.invert(inverseTransform);
        paint = new ShapePaint(transform);
    }

    private Rect measureText(DaltetroDomText text) {
        final float fontSize = text.getFont().getSize();
        // Text is measured at screen scale, so measured bounds are in transformed (screen) units
        // rather than document units.
        paint.setTextSize(fontSize * transform.getScale());
        paint.setTypeface(text.getTextStyle().toTypeFace());
        Rect result = new Rect();
        String s = text.getText();
        // getTextBounds gives a rect relative to the baseline origin; its top is usually negative.
        paint.getTextBounds(s, 0, s.length(), result);
        return result;
    }

    public RectF getBoundingBox(DaltetroDomText text) {
        final DaltetroDomPoint p = new DaltetroDomPoint(text.getOrigin());
        transform.mapPoint(p);

        final RectF resultBounds = new RectF(measureText(text));
        final float ox = p.getX();
        final float oy = p.getY();
        // offsetTo discards the measured left/top offset, placing the box's top-left corner at the
        // mapped origin rather than at the baseline.
        resultBounds.offsetTo(ox, oy);
        return resultBounds;
    }

    // Bounding box mapped back through the inverse transform
    @Override
    public RectF getTransformedBox(DaltetroDomText text) {
        final RectF b = getBoundingBox(text);
        inverseTransform.mapRect(b);
        return b;
    }

    // Measured text size mapped back through the inverse transform
    @Override
    public DaltetroDomPoint getTransformedSize(DaltetroDomText text) {
        final Rect bounds = measureText(text);
        // Width and height are mapped as a point, and the mapped origin is subtracted so that any
        // translation in the inverse transform does not affect the size.
        final DaltetroDomPoint p = new DaltetroDomPoint(bounds.width(),  bounds.height());
        inverseTransform.mapPoint(p);
        final DaltetroDomPoint o = new DaltetroDomPoint(0, 0);
        inverseTransform.mapPoint(o);
        return new DaltetroDomPoint(p.getX() - o.getX(), p.getY() - o.getY());
    }
}
