/*
 * Turns a finished arrow drawn in view space into a new arrow node in a document's model space,
 * then adds or removes that node when the operation is applied or undone. The constructor maps the
 * endpoints, the outline path and the head size through the given transform once, so apply and
 * unapply only insert or delete the same prebuilt node. The bounds kept for redraw come from a
 * transformed copy of the outline.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.path.PathBuilder;
import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomArrowImpl;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.ArrowShape;
import app.daltetro.render2.TransformMatrix;

public class ArrowCreateOperation implements BoundingOperation {
    private DaltetroDomDocument  mDocument;
    private DaltetroDomArrow     mArrow;
    private transient RectF    domBounds;

    public ArrowCreateOperation(final ArrowShape shape, final TransformMatrix transform, final DaltetroDomDocument document) {
        // Despite the names, this array holds the start coordinates and the other holds the end;
        // each is passed to the matching setter below, so the arrow keeps its drawn direction.
        final float endPoints[] = { shape.getStartX(), shape.getStartY() };
        final float startPoints[] = { shape.getEndX(), shape.getEndY() };
        final PathBuilder rawPath = shape.getEnumerablePath();

        final PathBuilder transformedPath = new PathBuilder();
        // Reparsing the string form gives a separate builder, so the bounds computed below come
        // from this copy.
        transformedPath.parseData(rawPath.toString());
        transform.mapPoints(endPoints);
        transform.mapPoints(startPoints);
        transformedPath.transform(transform);
        final float arrowSize = shape.getToolArrowSize();
        // The head size scales with the transform, e.g. a size of 20 at scale 0.5 is stored as 10
        // model units.
        final float scaledArrowSize = transform.getScale() * arrowSize;

        mArrow = new DaltetroDomArrowImpl();
        mArrow.setFillColor(shape.getFillColor());
        mArrow.setStartPoint(new DaltetroDomPoint(endPoints[0], endPoints[1]));
        mArrow.setEndPoint(new DaltetroDomPoint(startPoints[0], startPoints[1]));
        mArrow.setToolArrowSize(scaledArrowSize);

        rawPath.transform(transform);
        domBounds = transformedPath.getBounds();
        mDocument = document;
    }

    @Override
    public RectF getDomBounds() {
        return domBounds;
    }

    @Override
    public void unapply() {
        if (mDocument != null && mArrow != null) {
            mDocument.remove(mArrow);
        }
    }

    @Override
    public void apply() {
        if (mDocument != null && mArrow != null) {
            mDocument.add(mArrow);
        }
    }

    @Override
    public String getAnalyticsString() {
        return "arrow";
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
