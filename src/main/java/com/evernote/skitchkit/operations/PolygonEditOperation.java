/*
 * Edits an existing polygon: the parent swaps the path string and this class swaps the vertex
 * array. Old vertices are read from the model node when the operation is built, and new vertices
 * come from the on-screen polygon mapped into model space.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomPolygon;
import com.evernote.skitchkit.views.active.ActivePolygon;
import app.daltetro.render2.TransformMatrix;

public class PolygonEditOperation extends VectorPathOperation {
    private DaltetroDomPolygon mPolygon;
    private DaltetroDomPoint[]    mOldVertices;
    private DaltetroDomPoint[]    mNewVertices;

    public PolygonEditOperation(final ActivePolygon polygon) {
        super(polygon);
        mPolygon = polygon.getWrappedNode();
        mOldVertices = polygon.getWrappedNode().getVertices();
        mNewVertices = polygon.getVertices();
        TransformMatrix matrix = polygon.getViewToModelMatrix();
        // Each vertex is mapped from view to model space in place, inside the same array later
        // passed to setVertices.
        for (DaltetroDomPoint point : mNewVertices) {
            matrix.mapPoint(point);
        }
    }

    @Override
    public void apply() {
        super.apply();
        mPolygon.setVertices(mNewVertices);
    }

    @Override
    public void unapply() {
        super.unapply();
        mPolygon.setVertices(mOldVertices);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
