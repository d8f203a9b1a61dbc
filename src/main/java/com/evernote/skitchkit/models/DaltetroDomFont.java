/*
 * Holds a family name and a size, starting from the defaults Helvetica and 36.
 */
package com.evernote.skitchkit.models;

import java.io.Serializable;

/**
 * Font family and size of a text node.
 */
public class DaltetroDomFont implements Serializable {
    public static final String DEFAULT_FAMILY = "Helvetica";
    public static final float DEFAULT_SIZE = 36f;

    private String family = DEFAULT_FAMILY;
    private float size = DEFAULT_SIZE;

    public DaltetroDomFont() {
    }

    /**
     * Copy constructor; a null font leaves the defaults in place instead of failing.
     */
    public DaltetroDomFont(DaltetroDomFont font) {
        if (font != null) {
            family = font.family;
            size = font.size;
        }
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
