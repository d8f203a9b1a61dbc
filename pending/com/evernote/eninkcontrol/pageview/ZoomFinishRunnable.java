package com.evernote.eninkcontrol.pageview;

import app.zoom.gesture.GestureBase;

/**
 * Runs once a zoom or pan has coasted to its end: settles the view matrix, redrawing the whole
 * page when the gesture changed the scale.
 */
class ZoomFinishRunnable implements Runnable {
    private final PageController controller;
    private final GestureBase gesture;

    ZoomFinishRunnable(PageController controller, GestureBase gesture) {
        this.controller = controller;
        this.gesture = gesture;
    }

    @Override
    public void run() {
        controller.adjustZoomedLayout(false, gesture.scaled);
    }
}
