package com.evernote.skitchkit.models;

/**
 * A polygon of four corners, clockwise from the top left.
 */
public interface DaltetroDomRectangle extends DaltetroDomPolygon {
}
