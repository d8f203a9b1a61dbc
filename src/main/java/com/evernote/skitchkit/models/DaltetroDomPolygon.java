/*
 * Describes a closed shape by its array of corner points.
 */
package com.evernote.skitchkit.models;

public interface DaltetroDomPolygon extends DaltetroDomVector {

    DaltetroDomPoint[] getVertices();

    void setVertices(DaltetroDomPoint[] vertices);
}
