/*
 * Posted at the end of a zoom or pan gesture; decides whether PageController settles the view at
 * once or continues with an inertia animation. It also reports the gesture kind to the host and
 * schedules the controller's delayed page update.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.InkControl;

import app.zoom.gesture.GestureBase;

class TransformRunnable implements Runnable {
    private final PageController pageController;
    private final GestureBase gesture;
    private final Matrix matrix;
    private final boolean animate;

    TransformRunnable(PageController pageController, GestureBase gesture, Matrix matrix, boolean animate) {
        this.pageController = pageController;
        this.gesture = gesture;
        this.matrix = matrix;
        this.animate = animate;
    }

    /**
     * Fast gestures keep moving: scale speed above 0.2, or pan speed above twice the touch slop,
     * which gets a 1000 ms run. Slow gestures and other modes settle through adjustZoomedLayout.
     */
    @Override
    public void run() {
        PageController controller = pageController;
        int transMode = gesture.mode;
        boolean settle = true;
        int duration = 400;
        if (transMode == 2) {
            if (Math.abs(gesture.velocity) > 0.2f) {
                settle = false;
            }
            if (gesture.scale > 1.0f) {
                controller.host.trackGesture(InkControl.GestureMode.ZoomIn);
            } else {
                controller.host.trackGesture(InkControl.GestureMode.ZoomOut);
            }
        } else if (transMode == 3) {
            if (Math.abs(gesture.velocity) > controller.config.touchSlop * 2) {
                settle = false;
            }
            duration = 1000;
            controller.host.trackGesture(InkControl.GestureMode.Pan);
        }
        PageUpdateTask task = new PageUpdateTask(controller);
        controller.uiHandler.postDelayed(task, 500L);
        // Tracked so that the next ACTION_DOWN can remove it from the handler.
        controller.longPressCallback = task;
        if (settle) {
            controller.adjustZoomedLayout(false, gesture.scaled);
        } else {
            // keep moving with the gesture's inertia
            controller.new ZoomPanInertiaAnimation(gesture, matrix, duration,
                    animate ? new PageRefreshTask(controller, gesture) : null);
        }
    }
}
