/*
 * Converts a rectangle drawn in view coordinates into a rectangle node in document coordinates
 * that can be added to and removed from the document. The constructor copies and transforms the
 * shape's path, scales the line width, maps the four corners of the shape's bounding rectangle and
 * records the transformed path bounds. apply and unapply then add or remove that single node.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRectangle;
import com.evernote.skitchkit.models.DaltetroDomRectangleImpl;
import com.evernote.skitchkit.views.active.RectangleShape;

public class RectangleOperation implements BoundingOperation {
    /**
     * Protected so subclasses can set further properties on the node after this constructor has
     * built it.
     */
    protected DaltetroDomRectangle mNode;
    private DaltetroDomDocument mDocument;

    private transient RectF domBounds;

    public RectangleOperation(RectangleShape rectangle, app.daltetro.render2.TransformMatrix transform, DaltetroDomDocument document) {
        if (transform == null || document == null) {
            throw new NullPointerException("document or transform can not be null");
        }
        app.path.PathBuilder pathBuilder = rectangle.getEnumerablePath();
        // The path is copied through its text form before transforming, so the shape's own path
        // builder is not changed here.
        app.path.PathBuilder tempPathBuilder = new app.path.PathBuilder();
        tempPathBuilder.parseData(pathBuilder.toString());
        tempPathBuilder.transform(transform);
        String domPath = tempPathBuilder.toString();
        mNode = new DaltetroDomRectangleImpl();
        mNode.setPath(domPath);
        mNode.setLineWidth(rectangle.getLineWidth() * transform.getScale());
        mNode.setStrokeColor(rectangle.getStrokeColor());

        Rect bounds = rectangle.getBoundingRect();
        DaltetroDomPoint [] corners = new DaltetroDomPoint[4];

        // Corners are stored in the order top-left, top-right, bottom-right, bottom-left, each
        // mapped through the transform.
        float [] points = new float [] {bounds.left, bounds.top};
        transform.mapPoints(points);
        corners[0] = new DaltetroDomPoint(points[0], points[1]);

        points = new float [] {bounds.right, bounds.top};
        transform.mapPoints(points);
        corners[1] = new DaltetroDomPoint(points[0], points[1]);

        points = new float [] {bounds.right, bounds.bottom};
        transform.mapPoints(points);
        corners[2] = new DaltetroDomPoint(points[0], points[1]);

        points = new float [] {bounds.left, bounds.bottom};
        transform.mapPoints(points);
        corners[3] = new DaltetroDomPoint(points[0], points[1]);

        mNode.setVertices(corners);

        // Bounds come from the transformed path, not from the corner array.
        domBounds = tempPathBuilder.getBounds();

        mDocument = document;
    }

    @Override
    public void apply() {
        if (mDocument != null && mNode != null) {
            mDocument.add(mNode);
        }
    }

    @Override
    public RectF getDomBounds() {
        return this.domBounds;
    }

    @Override
    public void unapply() {
        if (mDocument != null && mNode != null) {
            mDocument.remove(mNode);
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return "rect";
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
