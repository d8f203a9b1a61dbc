package com.evernote.eninkcontrol.gl;

import android.content.Context;

import com.evernote.eninkcontrol.pageview.PageController;

/**
 * The renderer of a scrolling page controller. The page renderer already draws at the scroll
 * offset of the visible pages, so it draws the same way.
 */
class ScrollingPageRenderer extends PageRenderer {

    ScrollingPageRenderer(Context context, PageController controller, PageGLSurfaceView surface) {
        super(context, controller, surface);
    }
}
