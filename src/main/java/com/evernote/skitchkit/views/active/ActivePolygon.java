/*
 * Presents a DOM polygon as an active vector whose vertices are reported in active view space
 * rather than model space.
 */
package com.evernote.skitchkit.views.active;

import app.daltetro.render2.TransformMatrix;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomPolygon;
import com.evernote.skitchkit.operations.OperationVisitor;

public class ActivePolygon extends ActiveVector implements DaltetroDomPolygon {
    private DaltetroDomPolygon mPolygon;

    public ActivePolygon(DaltetroDomPolygon polygon, TransformMatrix matrix) {
        super(polygon, matrix);
        mPolygon = polygon;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor v) {
        v.visitStroke(this);
    }

    /**
     * Builds a fresh array of the same length, mapping a new point per vertex through the
     * model-to-view matrix and then the gesture transform. An empty vertex array yields an empty
     * result.
     */
    @Override
    public DaltetroDomPoint[] getVertices() {
        DaltetroDomPoint[] points = mPolygon.getVertices();
        DaltetroDomPoint[] transPoints = new DaltetroDomPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            DaltetroDomPoint point = points[i];
            point = new DaltetroDomPoint(point);
            getModelToViewMatrix().mapPoint(point);
            getTransformMatrix().mapPoint(point);
            transPoints[i] = point;
        }
        return transPoints;
    }

    @Override
    public DaltetroDomPolygon getWrappedNode() {
        return mPolygon;
    }

    /**
     * Vertices are derived from the transforms, so setting them is rejected with an exception.
     */
    @Override
    public void setVertices(DaltetroDomPoint[] vertices) {
        throw new UnsupportedOperationException();
    }
}
