/*
 * Stores the corner array and corner radius as plain fields next to the inherited path string; the
 * array is kept and returned as the same reference, with no check on its length.
 */
package com.evernote.skitchkit.models;

public class DaltetroDomRectangleImpl extends DaltetroDomVectorImpl implements DaltetroDomRectangle {
    private DaltetroDomPoint[] vertices;
    private float cornerRadius;

    @Override
    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public DaltetroDomPoint[] getVertices() {
        return vertices;
    }

    @Override
    public void setVertices(DaltetroDomPoint[] vertices) {
        this.vertices = vertices;
    }
}
