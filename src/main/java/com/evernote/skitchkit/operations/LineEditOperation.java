/*
 * Edits an existing line: the parent swaps the path string, and this class also swaps the start
 * and end points. New points come from the on-screen line mapped into model space. Old points are
 * read from the node at construction, so undo restores the state at that moment.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomLine;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.ActiveLine;
import app.daltetro.render2.TransformMatrix;

public class LineEditOperation extends VectorPathOperation {
    private DaltetroDomPoint mNewStart;
    private DaltetroDomPoint mNewEnd;
    private DaltetroDomPoint mOldStart;
    private DaltetroDomPoint mOldEnd;
    private DaltetroDomLine mLine;

    public LineEditOperation(final ActiveLine line) {
        super(line);
        mLine = line.getWrappedNode();
        mOldStart = mLine.getStartPoint();
        mOldEnd = mLine.getEndPoint();
        mNewStart = line.getStartPoint();
        mNewEnd = line.getEndPoint();
        TransformMatrix matrix = line.getViewToModelMatrix();
        // Mapping happens in place on the point objects the view returned, and those objects are
        // stored as the new endpoints.
        matrix.mapPoint(mNewStart);
        matrix.mapPoint(mNewEnd);
    }

    @Override
    public void apply() {
        // The parent's path change runs first, then the endpoints are set.
        super.apply();
        if (mLine != null) {
            mLine.setStartPoint(mNewStart);
            mLine.setEndPoint(mNewEnd);
        }
    }

    @Override
    public void unapply() {
        super.unapply();
        if (mLine != null) {
            mLine.setStartPoint(mOldStart);
            mLine.setEndPoint(mOldEnd);
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
