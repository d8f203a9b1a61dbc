package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.drawing.RenderCallback;

/**
 * A texture that the page is drawn into through a framebuffer, then drawn to the screen. Made on
 * the GL thread; setupTarget gives it its size.
 */
class RenderToTexture {

    private final RenderCallback quads;
    private int framebuffer;
    private int texture;
    private int width;
    private int height;

    RenderToTexture(Context context, RenderCallback quads) {
        this.quads = quads;
    }

    /** Makes the texture and its framebuffer for a target of width by height, in place of any earlier one. */
    void setupTarget(int width, int height) {
        this.width = width;
        this.height = height;
        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Makes this the target of the draws that follow; false when it can't be drawn into. */
    boolean bindAndCheck() {
        if (framebuffer == 0) {
            return false;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return false;
        }
        GLES20.glViewport(0, 0, width, height);
        return true;
    }

    /** Draws into the screen again. */
    void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws the texture into the view's notebook rectangle. */
    void drawContent(Rect notebookRect, float[] modelMatrix) {
        GLES20.glViewport(notebookRect.left, notebookRect.top, notebookRect.width(), notebookRect.height());
        drawWithAlpha(modelMatrix, 1f);
    }

    /** Draws the texture over the current viewport, with that opacity. */
    void drawWithAlpha(float[] modelMatrix, float alpha) {
        quads.drawRect(modelMatrix, 0f, 0f, width, height, texture, 1f, 1f, 1f, alpha);
    }
}
