/*
 * Hardware-layer view that, on an accelerated draw, reads the canvas's maximum bitmap width and
 * height, logs them, saves them in the "gpu" shared preferences and then hides itself. The values
 * sit in static fields shared by all instances, so after one view has recorded usable values,
 * later views hide as soon as they are built.
 */
package com.evernote.android.bitmap.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.android.bitmap.BitmapSize;

import logging.Logger2;

public class GpuSizeView extends View {

    private static int maxWidth = 0;
    private static int maxHeight = 0;

    public GpuSizeView(Context context) {
        super(context);
        initLayout();
    }

    public GpuSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public GpuSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    protected void initLayout() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // Values count as known only if both are positive and neither is 32766. Otherwise the view
        // stays visible so that it draws and measures again.
        boolean cached = maxWidth > 0 && maxWidth != 32766 && maxHeight > 0 && maxHeight != 32766;
        if (cached) {
            setVisibility(GONE);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas.isHardwareAccelerated()) {
            maxWidth = canvas.getMaximumBitmapWidth();
            maxHeight = canvas.getMaximumBitmapHeight();
            Logger2.logFormatted("GPU size %s, is %s", "", new BitmapSize(maxWidth, maxHeight));
            // apply() queues the write to disk asynchronously, while the static fields are already
            // updated for views created after this.
            getContext().getSharedPreferences("gpu", Context.MODE_PRIVATE).edit().putInt("width", maxWidth).putInt("height", maxHeight).apply();
            setVisibility(GONE);
        } else {
            // On a software canvas nothing is recorded and the view stays visible, so a later
            // accelerated draw can still take the measurement.
            Logger2.logMessage("Not hardware accelerated");
        }
    }

}
