/*
 * Describes an ellipse by a center, two radii and a rotation angle theta, on top of the vector's
 * path.
 */
package com.evernote.skitchkit.models;

public interface DaltetroDomEllipse extends DaltetroDomVector {

    void setCenter(DaltetroDomPoint center);

    Float getTheta();

    void setTheta(float theta);

    Float getXRadius();

    void setXRadius(float xRadius);

    Float getYRadius();

    void setYRadius(float yRadius);
}
