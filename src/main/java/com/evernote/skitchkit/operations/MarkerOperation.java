/*
 * Turns a freehand marker stroke drawn in view coordinates into a vector node in document
 * coordinates, and adds that node to or removes it from the document. The constructor does all the
 * work: it smooths each sub-path of the stroke, rebuilds one path from the results and transforms
 * it, then records the line width, colour and transformed bounds. apply and unapply then just add
 * or remove that one node.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;
import com.evernote.skitchkit.views.active.ActiveVectorBase;

public class MarkerOperation implements BoundingOperation {
    private DaltetroDomVector mNode;
    private DaltetroDomDocument mDocument;

    private transient RectF domBounds;

    /**
     * Throws NullPointerException when transform or document is null, before the stroke is read; a
     * null vectorBase fails at its first call.
     */
    public MarkerOperation(ActiveVectorBase vectorBase, app.daltetro.render2.TransformMatrix transform, DaltetroDomDocument document) {
        if (transform == null || document == null) {
            throw new NullPointerException("document or transform  can not be null");
        }
        app.path.PathBuilder pathBuilder = vectorBase.getEnumerablePath();
        float[] points = pathBuilder.getPointsCopy();
        char[] commands = pathBuilder.getCommands();
        StringBuilder pathDataBuilder = new StringBuilder();
        int vertexCount = pathBuilder.getPointCount() / 2;
        int startVertex = 0;
        // Smooth each sub-path separately, splitting at every move command.
        for (int i = startVertex + 1; i < vertexCount; i++) {
            // commands is read at vertex index i, so it must hold one command per vertex. Example:
            // with 5 vertices and an 'M' at index 3, vertices 0 to 2 (6 floats) are smoothed here
            // and startVertex becomes 3.
            if (commands[i] == 'M') {
                int length = (i - startVertex) * 2;
                float[] copy = new float[length];
                System.arraycopy(points, startVertex * 2, copy, 0, length);
                startVertex = i;
                pathDataBuilder.append(new curve.PathSmoother(copy, 0, copy.length / 2, 15).buildPath().toString());
                pathDataBuilder.append(" ");
            }
        }
        // The last sub-path (vertices 3 and 4 in the example above) is smoothed after the loop;
        // with no vertices at all, the copy is an empty array.
        int length2 = (vertexCount - startVertex) * 2;
        float[] copy2 = new float[length2];
        System.arraycopy(points, startVertex * 2, copy2, 0, length2);
        pathDataBuilder.append(new curve.PathSmoother(copy2, 0, copy2.length / 2, 15).buildPath().toString());
        app.path.PathBuilder path = new app.path.PathBuilder();
        path.parseData(pathDataBuilder.toString());
        // The transform is applied to a fresh builder parsed from the smoothed path's text, and
        // the bounds are read after transforming, so they are in document coordinates.
        app.path.PathBuilder tempPathBuilder = new app.path.PathBuilder();
        tempPathBuilder.parseData(path.toString());
        tempPathBuilder.transform(transform);
        String domPath = tempPathBuilder.toString();
        mNode = new DaltetroDomVectorImpl();
        mNode.setPath(domPath);
        // Line width is multiplied by the transform's scale, e.g. a width of 8 at scale 0.5 is
        // stored as 4.
        mNode.setLineWidth(vectorBase.getLineWidth() * transform.getScale());
        mNode.setStrokeColor(vectorBase.getStrokeColor());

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
        return "marker";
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
