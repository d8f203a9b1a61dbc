/*
 * Presents a DOM ellipse as an active, transformable vector. Path, colors and transforms come from
 * ActiveVector, and the radii are read from the bounds of the transformed path, so they follow any
 * drag or scale applied while the ellipse is active.
 */
package com.evernote.skitchkit.views.active;

import app.daltetro.render2.TransformMatrix;
import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.operations.OperationVisitor;

public class ActiveEllipse extends ActiveVector implements DaltetroDomEllipse {
    private DaltetroDomEllipse mEllipse;

    public ActiveEllipse(DaltetroDomEllipse ellipse, TransformMatrix viewMatrix) {
        super(ellipse, viewMatrix);
        mEllipse = ellipse;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor v) {
        v.visitSelection(this);
    }

    @Override
    public Float getTheta() {
        return null;
    }

    /**
     * Half the width of the transformed path's bounds, so a bounds width of 80 gives an x radius
     * of 40. The path is rebuilt on each call, so the value reflects the current gesture
     * transform.
     */
    @Override
    public Float getXRadius() {
        float width = getEnumerablePath().getBounds().width();
        return width / 2;
    }

    @Override
    public Float getYRadius() {
        float newHeight = getEnumerablePath().getBounds().height();
        return newHeight / 2;
    }

    @Override
    public DaltetroDomEllipse getWrappedNode() {
        return mEllipse;
    }

    @Override
    public void setCenter(DaltetroDomPoint point) {
    }

    @Override
    public void setTheta(float theta) {
    }

    @Override
    public void setXRadius(float xRadius) {
    }

    @Override
    public void setYRadius(float yRadius) {
    }
}
