/*
 * Describes a straight segment by its start and end points, on top of a vector's path.
 */
package com.evernote.skitchkit.models;

public interface DaltetroDomLine extends DaltetroDomVector {

    DaltetroDomPoint getStartPoint();

    void setStartPoint(DaltetroDomPoint startPoint);

    DaltetroDomPoint getEndPoint();

    void setEndPoint(DaltetroDomPoint endPoint);
}
