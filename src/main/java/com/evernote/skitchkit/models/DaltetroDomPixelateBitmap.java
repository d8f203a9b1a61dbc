package com.evernote.skitchkit.models;

/**
 * A pixelated copy of part of the background, laid over it in the background layer until it is
 * engrained into the image.
 */
public class DaltetroDomPixelateBitmap extends DaltetroDomBitmapImpl {

    public DaltetroDomPixelateBitmap() {
        super();
        type = "PixelateBitmap";
    }
}
