// Stand-in for Huawei's pen engine (not served, a device service): the engine's ink view. Without
// the engine runtime it loads and saves nothing, never calls its listener and has nothing to undo.
package com.huawei.stylus.penengine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HwInkView extends View {
    private IPaintViewListener listener;
    private boolean supportFinger;

    public HwInkView(Context context) {
        super(context);
    }

    public HwInkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSupportFinger(boolean support) {
        supportFinger = support;
    }

    public void setPaintViewListener(IPaintViewListener listener) {
        this.listener = listener;
    }

    /** Loads strokes saved by save(); false without the engine. */
    public boolean load(String path) {
        return false;
    }

    /** Saves the strokes to path; false without the engine. */
    public boolean save(String path) {
        return false;
    }

    /** The area holding strokes; empty without the engine. */
    public Rect getContentRange() {
        return new Rect();
    }

    /** Draws the strokes within range into the bitmap; there are none without the engine. */
    public void getThumbnail(Bitmap bitmap, RectF range) {
    }

    public boolean canUndo() {
        return false;
    }

    public boolean canRedo() {
        return false;
    }

    public void undo() {
    }

    public void redo() {
    }
}
