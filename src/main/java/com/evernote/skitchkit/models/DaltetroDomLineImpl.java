/*
 * Stores the two endpoints as plain fields next to the inherited path string; setting them does
 * not change that string, and each stays null until set.
 */
package com.evernote.skitchkit.models;

public class DaltetroDomLineImpl extends DaltetroDomVectorImpl implements DaltetroDomLine {
    private DaltetroDomPoint startPoint;
    private DaltetroDomPoint endPoint;

    @Override
    public DaltetroDomPoint getStartPoint() {
        return startPoint;
    }

    @Override
    public void setStartPoint(DaltetroDomPoint startPoint) {
        this.startPoint = startPoint;
    }

    @Override
    public DaltetroDomPoint getEndPoint() {
        return endPoint;
    }

    @Override
    public void setEndPoint(DaltetroDomPoint endPoint) {
        this.endPoint = endPoint;
    }
}
