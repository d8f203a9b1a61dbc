/*
 * Stores the ellipse parameters as boxed floats that stay null until set; the setters take
 * primitives, so a field cannot be set back to null.
 */
package com.evernote.skitchkit.models;

public class DaltetroDomEllipseImpl extends DaltetroDomVectorImpl implements DaltetroDomEllipse {
    private DaltetroDomPoint center;
    private Float theta;
    private Float xRadius;
    private Float yRadius;

    @Override
    public DaltetroDomPoint getCenter() {
        // Without an explicit center, falls back to the center computed from the parsed path data.
        return center != null ? center : super.getCenter();
    }

    @Override
    public void setCenter(DaltetroDomPoint center) {
        this.center = center;
    }

    @Override
    public Float getTheta() {
        return theta;
    }

    @Override
    public void setTheta(float theta) {
        this.theta = theta;
    }

    @Override
    public Float getXRadius() {
        return xRadius;
    }

    @Override
    public void setXRadius(float xRadius) {
        this.xRadius = xRadius;
    }

    @Override
    public Float getYRadius() {
        return yRadius;
    }

    @Override
    public void setYRadius(float yRadius) {
        this.yRadius = yRadius;
    }
}
