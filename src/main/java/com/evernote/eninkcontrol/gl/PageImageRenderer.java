/*
 * Prepares the GL resources for page images: the constructor builds the shader program from two
 * raw resources and loads the shadow texture, so it must run on a thread with a current GL
 * context. setCacheKey tracks which page the texture map belongs to and empties the map when the
 * page changes; releaseTextures empties the map and can also delete the shadow texture.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.drawing.GlUtil;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import backend.PageBackend;

import java.util.HashMap;
import java.util.Map;

/** Sets up the page image shader and the shadow texture, and keeps the page cache key. */
public class PageImageRenderer
{
    class TextureHolder
    {
    }

    private long cachedId;
    private String cachedKey;
    private Context context;
    private PUSizeF shadowSize = new PUSizeF();
    private int shaderProgram = 0;
    private int shadowTexture;
    float[] identityMatrix = new float[16];
    Map<String, PageImageRenderer.TextureHolder> textures = new HashMap<String, PageImageRenderer.TextureHolder>();

    public PageImageRenderer(Context ctx, PageBackend controller)
    {
        context = ctx;
        synchronized (this) {
            if (shaderProgram == 0) {
                int vshader = GlUtil.createProgram(GlUtil.readRawResource(context, R.raw.simple_mixed_image_vshader),
                                                   GlUtil.readRawResource(context, R.raw.simple_mixed_image_pshader)
                );
                shaderProgram = vshader;
                // A zero program means creation failed, and the constructor throws rather than
                // returning a renderer that cannot draw.
                if (shaderProgram == 0)
                    throw new RuntimeException("PageImageRenderer: (_shaderProgram == 0)");
                // init shader variables
                int a_Position = GLES20.glGetAttribLocation(shaderProgram, "Position");
                int a_TextureCoord = GLES20.glGetAttribLocation(shaderProgram, "TextureCoord");

                int u_Projection = GLES20.glGetUniformLocation(shaderProgram, "Projection");
                int u_ModelView = GLES20.glGetUniformLocation(shaderProgram, "ModelView");

                int u_IsTexture = GLES20.glGetUniformLocation(shaderProgram, "IsTexture");
                int s_Sampler = GLES20.glGetUniformLocation(shaderProgram, "Sampler");
                int u_Color = GLES20.glGetUniformLocation(shaderProgram, "Color");
            }
        }

        if (shadowTexture == 0) {
            // The texture's size is written into shadowSize; on failure the id stays 0 and the
            // failure is only logged.
            shadowTexture = GlUtil.loadTexture(context, R.raw.curveshadow_png, shadowSize, false);
            if (shadowTexture == 0) {
                Logger2.log("============= _loadShadowTexture(): failed to load shadow from resource");
            }
        }
        Matrix.setIdentityM(identityMatrix, 0);
    }

    public void releaseTextures(boolean freeShadow)
    {
        textures.clear();
        if (freeShadow && shadowTexture != 0) {
            int[] texS = new int[]{shadowTexture};
            // Resetting the id to 0 keeps a later call from deleting the same texture again.
            GLES20.glDeleteTextures(1, texS, 0);
            shadowTexture = 0;
        }
    }

    void setCacheKey(long pageId, String key)
    {
        // clearing dictionary
        if (pageId <= 0 || key == null) {
            cachedId = 0;
            cachedKey = null;
            releaseTextures(false);
            return;
        }

        // same page id and key: keep the cache
        if (pageId != cachedId || !key.equals(cachedKey)) {
            releaseTextures(false);
            cachedId = pageId;
            cachedKey = key;
        }
    }
}
