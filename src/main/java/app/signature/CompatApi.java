/*
 * Looks up platform methods by reflection once, when the class loads, so callers can use them only
 * where the running platform has them. Of these lookups only the MotionEvent getToolType result is
 * stored; getToolType calls it through reflection for each event and pointer, and returns 0
 * whenever the method was not found or the call fails.
 */
package app.signature;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;

import logging.Logger2;

public class CompatApi {

    /**
     * Null when the platform has no getToolType(int); then every getToolType call returns 0
     * without trying reflection.
     */
    private static Method toolTypeMethod;

    static {
        try {
            Display.class.getMethod("getRotation", new Class[]{});
        } catch (Throwable ignored) {
        }

        try {
            PackageManager.class.getMethod("hasSystemFeature", new Class[]{String.class});
        } catch (Throwable ignored) {
        }

        try {
            View.class.getMethod("getLayerType", new Class[]{});
        } catch (Throwable ignored) {
        }

        try {
            View.class.getMethod("setLayerType", new Class[]{int.class, Paint.class});
        } catch (Throwable ignored) {
        }

        try {
            View.class.getMethod("isHardwareAccelarated", new Class[]{});
        } catch (Throwable ignored) {
        }

        try {
            Canvas.class.getMethod("isHardwareAccelarated", new Class[]{});
        } catch (Throwable ignored) {
        }

        try {
            View.class.getMethod("buildLayer", new Class[]{});
        } catch (Throwable ignored) {
        }

        try {
            toolTypeMethod = MotionEvent.class.getMethod("getToolType", new Class[]{int.class});
        } catch (Throwable ignored) {
        }
    }

    public static int getToolType(final MotionEvent event, final int pointerIndex) {
        int tool = 0;
        if (toolTypeMethod != null) {
            try {
                // Unboxes the Integer result; any failure, including a bad pointer index, is
                // logged and leaves the default 0.
                tool = (Integer) toolTypeMethod.invoke(event, pointerIndex);
            } catch (Throwable _th) {
                Logger2.warn("============= getToolType(): invocation exception: " + _th);
            }
        }
        return (tool);
    }
}
