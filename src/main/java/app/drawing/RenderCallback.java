package app.drawing;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The quad program of the ink page renderers: draws rectangles, filled with a colour or with a
 * texture tinted by that colour, and line strips. Made on the GL thread (in onSurfaceCreated);
 * {@link #resize} gives it the size of the render targets.
 */
public class RenderCallback {

    static final String VERTEX_SHADER =
            "uniform mat4 Projection;\n"
                    + "attribute vec2 Position;\n"
                    + "attribute vec2 TextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = Projection * vec4(Position, 0.0, 1.0);\n"
                    + "  vTextureCoord = TextureCoord;\n"
                    + "}\n";

    static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D Sampler;\n"
                    + "uniform vec4 Color;\n"
                    + "uniform float IsTexture;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = IsTexture > 0.5 ? texture2D(Sampler, vTextureCoord) * Color : Color;\n"
                    + "}\n";

    private final int program;
    private final FloatBuffer positions = ByteBuffer.allocateDirect(4 * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer textureCoords = ByteBuffer.allocateDirect(4 * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
    public int targetWidth;
    public int targetHeight;

    public RenderCallback(Context context) {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        textureCoords.put(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f}).position(0);
    }

    /** The size of the textures that the page is drawn into. */
    public void resize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    /** Fills the rectangle with the colour, or with the texture (when not 0) tinted by it. */
    public void drawRect(float[] projection, float left, float top, float right, float bottom,
                         int texture, float red, float green, float blue, float alpha) {
        positions.clear();
        positions.put(new float[]{left, top, right, top, left, bottom, right, bottom}).position(0);
        draw(projection, positions, 4, GLES20.GL_TRIANGLE_STRIP, texture, red, green, blue, alpha);
    }

    /** Draws the points (x, y pairs) as one line strip of the given width in pixels. */
    public void drawLines(float[] projection, float[] points, int pointCount, float lineWidth,
                          float red, float green, float blue, float alpha) {
        if (pointCount < 2) {
            return;
        }
        FloatBuffer buffer = ByteBuffer.allocateDirect(pointCount * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(points, 0, pointCount * 2).position(0);
        GLES20.glLineWidth(Math.max(1f, lineWidth));
        draw(projection, buffer, pointCount, GLES20.GL_LINE_STRIP, 0, red, green, blue, alpha);
    }

    private void draw(float[] projection, FloatBuffer vertices, int count, int mode, int texture,
                      float red, float green, float blue, float alpha) {
        if (program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "Projection"), 1, false, projection, 0);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "Color"), red, green, blue, alpha);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "IsTexture"), texture != 0 ? 1f : 0f);
        if (texture != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "Sampler"), 0);
        }
        int position = GLES20.glGetAttribLocation(program, "Position");
        int textureCoord = GLES20.glGetAttribLocation(program, "TextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        // Only the quad has texture coordinates; a line strip reads the one constant pair.
        if (mode == GLES20.GL_TRIANGLE_STRIP) {
            GLES20.glEnableVertexAttribArray(textureCoord);
            GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
        } else {
            GLES20.glVertexAttrib2f(textureCoord, 0f, 0f);
        }
        GLES20.glDrawArrays(mode, 0, count);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
        if (texture != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
}
