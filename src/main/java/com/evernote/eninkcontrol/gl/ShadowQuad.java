package com.evernote.eninkcontrol.gl;

import android.graphics.Rect;

import app.drawing.RenderCallback;

/** The shadow band that runs across the page during a page change. Made on the GL thread. */
class ShadowQuad {

    private final RenderCallback quads = new RenderCallback(null);
    float width;
    float height;

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Draws the band, placed by the model matrix, inside the notebook rectangle. */
    void draw(Rect notebookRect, float[] modelMatrix) {
        quads.drawRect(modelMatrix, 0f, 0f, width, height, 0, 0f, 0f, 0f, 0.3f);
    }
}
