/*
 * Builds a new ellipse node in model space from an ellipse drawn on screen, and adds it to or
 * removes it from the document when applied or undone. The constructor maps the path, both radii,
 * the center and the line width through the transform, while the rotation angle is copied
 * unchanged. Bounds for redraw come from the transformed path.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.path.PathBuilder;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomEllipseImpl;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.EllipseShape;
import app.daltetro.render2.TransformMatrix;

public class EllipseCreateOperation implements BoundingOperation {
    private DaltetroDomDocument        mDocument;
    private DaltetroDomEllipse         mNode;
    private transient RectF domBounds;

    public EllipseCreateOperation(final EllipseShape shape, final TransformMatrix transform, final DaltetroDomDocument document) {
        // Both are dereferenced below, so failing here gives one clear exception instead of a
        // failure partway through building the node.
        if (transform == null || document == null) {
            throw new NullPointerException("docuemnt or transform can not be null");
        }

        PathBuilder rawPath = shape.getEnumerablePath();
        PathBuilder transformedPath = new PathBuilder();
        // The path is copied through its string form so the transform does not change the shape's
        // own path.
        transformedPath.parseData(rawPath.toString());
        transformedPath.transform(transform);

        final String path = transformedPath.toString();

        float xRadius = shape.getXRadius();
        // Each radius is mapped to model space, like the path and the center.
        xRadius = transform.mapRadius(xRadius);

        float yRadius = shape.getYRadius();
        yRadius = transform.mapRadius(yRadius);

        float theta = shape.getTheta();

        DaltetroDomPoint origin = shape.getCenter();
        // mapPoint rewrites the center object in place, so the same point object returned by the
        // shape now holds model coordinates and is stored on the node.
        transform.mapPoint(origin);

        mNode = new DaltetroDomEllipseImpl();
        mNode.setPath(path);
        float lineWidth = shape.getLineWidth();
        // The stroke width scales with the transform, e.g. width 8 at scale 0.5 becomes 4.
        mNode.setLineWidth(transform.getScale() * lineWidth);
        mNode.setStrokeColor(shape.getStrokeColor());
        mNode.setXRadius(xRadius);
        mNode.setYRadius(yRadius);
        mNode.setTheta(theta);
        mNode.setCenter(origin);

        mDocument = document;
        domBounds = transformedPath.getBounds();
    }

    @Override
    public RectF getDomBounds() {
        return domBounds;
    }

    @Override
    public void apply() {
        // A null document or node turns apply, and unapply below, into a no-op.
        if (mDocument != null && mNode != null) {
            mDocument.add(mNode);
        }
    }

    @Override
    public void unapply() {
        if (mDocument != null && mNode != null) {
            mDocument.remove(mNode);
        }
    }

    @Override
    public String getAnalyticsString() {
        return "ellipse";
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
