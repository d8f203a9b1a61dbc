package com.evernote.skitchkit.models;

import android.graphics.Path;

import app.path.PathBuilder;

/**
 * A stroked or filled path; the path is kept as SVG-like path data.
 */
public interface DaltetroDomVector extends DaltetroDomNode {

    Path getAndroidPath();

    PathBuilder getEnumerablePath();

    DaltetroDomPoint getCenter();

    DaltetroDomColor getFillColor();

    void setFillColor(DaltetroDomColor fillColor);

    float getLineWidth();

    void setLineWidth(float lineWidth);

    String getPath();

    void setPath(String path);

    DaltetroDomColor getStrokeColor();

    void setStrokeColor(DaltetroDomColor strokeColor);
}
