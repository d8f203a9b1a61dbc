/*
 * Records an edit to an existing arrow node: the new start, end and head size are read from the
 * on-screen arrow and mapped into model space, and the node's current values are kept for undo.
 * apply writes the new values and unapply writes the old ones, each before calling the parent
 * class, which receives the document and the bounding rect in the constructor.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.TransformedArrow;

import app.path.PathBuilder;
import app.daltetro.render2.TransformMatrix;

public class ArrowEditOperation extends BoundingRectOperation {
    private DaltetroDomPoint        mNewEndPoint;
    private DaltetroDomPoint        mNewStartPoint;
    private float                 mNewArrowToolSize;
    private DaltetroDomPoint        mOldEndPoint;
    private DaltetroDomPoint        mOldStartPoint;
    private float                 mOldArrowToolSize;
    private DaltetroDomArrow        mArrow;

    public ArrowEditOperation(final TransformedArrow arrow, final DaltetroDomDocument document) {
        mArrow = arrow.getWrappedNode();

        // One view-to-model matrix maps both endpoints, the head size and the outline, so all
        // stored values share one coordinate space.
        final TransformMatrix matrix = arrow.getViewToModelMatrix();
        final float startPointCoordinates[] = { arrow.getStartX(), arrow.getStartY() };
        matrix.mapPoints(startPointCoordinates);

        final float endPointCoordinates[] = { arrow.getEndX(), arrow.getEndY() };
        matrix.mapPoints(endPointCoordinates);
        mNewStartPoint = new DaltetroDomPoint(startPointCoordinates[0], startPointCoordinates[1]);
        mNewEndPoint = new DaltetroDomPoint(endPointCoordinates[0], endPointCoordinates[1]);

        final float sizeOnScreen;
        // e.g. a head size of 30 on screen with a matrix scale of 0.5 is stored below as 15.
        sizeOnScreen = arrow.getToolArrowSize();

        // scale the on-screen arrow size into model space
        mNewArrowToolSize = sizeOnScreen * matrix.getScale();
        // Old values are read from the model node before any apply, so unapply restores what the
        // node held when the edit was built.
        mOldStartPoint = mArrow.getStartPoint();
        mOldEndPoint = mArrow.getEndPoint();
        mOldArrowToolSize = mArrow.getToolArrowSize();

        final PathBuilder path = new PathBuilder();
        // The outline is copied through its string form before transforming, so the view's own
        // path stays in view coordinates.
        path.parseData(arrow.getEnumerablePath().toString());
        path.transform(matrix);

        setDocument(document);
        setBoundingRect(path.getBounds());
    }

    @Override
    public void apply(){
        mArrow.setStartPoint(mNewStartPoint);
        mArrow.setEndPoint(mNewEndPoint);
        mArrow.setToolArrowSize(mNewArrowToolSize);
        super.apply();
    }

    @Override
    public void unapply() {
        mArrow.setStartPoint(mOldStartPoint);
        mArrow.setEndPoint(mOldEndPoint);
        mArrow.setToolArrowSize(mOldArrowToolSize);
        super.unapply();
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

}
