package com.evernote.skitchkit.models;

public class DaltetroDomRectangleImpl extends DaltetroDomVectorImpl implements DaltetroDomRectangle {
    private DaltetroDomPoint[] vertices;

    @Override
    public DaltetroDomPoint[] getVertices() {
        return vertices;
    }

    @Override
    public void setVertices(DaltetroDomPoint[] vertices) {
        this.vertices = vertices;
    }
}
