package com.evernote.eninkcontrol.gl;

import android.content.Context;

import app.drawing.GlUtil;
import app.drawing.RenderCallback;

/** The page background: the lined texture over the page's size. Made on the GL thread. */
class TexturedQuad {

    private final RenderCallback quads = new RenderCallback(null);
    private int texture;
    private int width;
    private int height;

    /** Loads the background image resource for a page of width by height. */
    void setup(Context context, int width, int height, int textureResourceId) {
        this.width = width;
        this.height = height;
        texture = GlUtil.loadTexture(context, textureResourceId, null, true);
    }

    void draw(float[] projection) {
        quads.drawRect(projection, 0f, 0f, width, height, texture, 1f, 1f, 1f, 1f);
    }
}
