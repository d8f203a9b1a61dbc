/*
 * Presents a DOM line as an active vector whose endpoints are reported in active view space. Each
 * endpoint is mapped first through the model-to-view matrix and then through the gesture transform
 * held by ActiveVector.
 */
package com.evernote.skitchkit.views.active;

import app.daltetro.render2.TransformMatrix;
import com.evernote.skitchkit.models.DaltetroDomLine;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.operations.OperationVisitor;

public class ActiveLine extends ActiveVector implements DaltetroDomLine {
    private DaltetroDomLine mLine;

    public ActiveLine(DaltetroDomLine line, TransformMatrix modelToViewMatrix) {
        super(line, modelToViewMatrix);
        mLine = line;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor v) {
        v.visitEraser(this);
    }

    /**
     * Maps a new point built from the wrapped endpoint, model-to-view first and gesture transform
     * second, matching the order getEnumerablePath uses for the path.
     */
    @Override
    public DaltetroDomPoint getEndPoint() {
        DaltetroDomPoint endPoint = new DaltetroDomPoint(mLine.getEndPoint());
        getModelToViewMatrix().mapPoint(endPoint);
        getTransformMatrix().mapPoint(endPoint);
        return endPoint;
    }

    @Override
    public DaltetroDomPoint getStartPoint() {
        DaltetroDomPoint startPoint = new DaltetroDomPoint(mLine.getStartPoint());
        getModelToViewMatrix().mapPoint(startPoint);
        getTransformMatrix().mapPoint(startPoint);
        return startPoint;
    }

    @Override
    public DaltetroDomLine getWrappedNode() {
        return mLine;
    }

    @Override
    public void setEndPoint(DaltetroDomPoint endPoint) {
    }

    @Override
    public void setStartPoint(DaltetroDomPoint startPoint) {
    }
}
