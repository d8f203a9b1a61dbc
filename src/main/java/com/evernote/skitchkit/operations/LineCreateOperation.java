/*
 * Creates a line node in model space from a line drawn on screen, then adds it to or removes it
 * from the chosen document on apply and unapply. The path, both endpoints and the stroke width are
 * converted through the transform once in the constructor. The transformed path also gives the
 * bounds used for redraw.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.path.PathBuilder;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomLine;
import com.evernote.skitchkit.models.DaltetroDomLineImpl;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.ActiveShapeView;
import app.daltetro.render2.TransformMatrix;

public class LineCreateOperation implements Operation, BoundingOperation {
    private final DaltetroDomDocument document;
    private DaltetroDomLine        mLine;
    private transient RectF domBounds;

    public LineCreateOperation(final ActiveShapeView line, final TransformMatrix transform, final DaltetroDomDocument doc) {
        // Both are used unconditionally below; rejecting them here gives a clear message.
        if (transform == null || doc == null) {
            throw new NullPointerException("document or transform can not be null");
        }

        PathBuilder rawPath = line.getEnumerablePath();
        PathBuilder transformedPath = new PathBuilder();
        // Reparsing the string form copies the path, so transforming the copy leaves the view's
        // path unchanged.
        transformedPath.parseData(rawPath.toString());
        transformedPath.transform(transform);

        DaltetroDomPoint start = line.getStartPoint();
        DaltetroDomPoint end = line.getEndPoint();
        // mapPoint rewrites the point objects returned by the view in place, and those same
        // objects become the line's endpoints.
        transform.mapPoint(start);
        transform.mapPoint(end);

        final String path = transformedPath.toString();
        mLine = new DaltetroDomLineImpl();
        mLine.setPath(path);
        float lineWidth = line.getLineWidth();
        // e.g. a width of 3 at scale 2 is stored as 6.
        mLine.setLineWidth(transform.getScale() * lineWidth);
        mLine.setStrokeColor(line.getStrokeColor());
        mLine.setStartPoint(start);
        mLine.setEndPoint(end);

        this.document = doc;
        domBounds = transformedPath.getBounds();
    }

    @Override
    public RectF getDomBounds() {
        return domBounds;
    }

    @Override
    public void apply() {
        if (document != null) {
            document.add(mLine);
        }
    }

    @Override
    public void unapply() {
        if (document != null) {
            document.remove(mLine);
        }

    }

    @Override
    public String getAnalyticsString() {
        return "line";
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
