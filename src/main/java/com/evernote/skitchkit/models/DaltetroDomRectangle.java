package com.evernote.skitchkit.models;

/**
 * A polygon of four corners, clockwise from the top left.
 */
public interface DaltetroDomRectangle extends DaltetroDomPolygon {

    /** Radius of rounded corners; 0 for square ones. */
    float getCornerRadius();

    void setCornerRadius(float cornerRadius);
}
