/*
 * Runnable that, when run, asks the page controller to redo its zoomed layout with the gesture
 * request's scale, passing false first.
 */
package com.evernote.eninkcontrol.pageview;

import app.zoom.gesture.GestureBase;

class PageRefreshTask implements Runnable {

    final PageController pageView;
    final GestureBase pageRequest;

    PageRefreshTask(PageController pageView, GestureBase pageRequest) {
        this.pageView = pageView;
        this.pageRequest = pageRequest;
    }

    @Override
    public void run() {
        pageView.adjustZoomedLayout(false, pageRequest.scaled);
    }
}
