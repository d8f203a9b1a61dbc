/*
 * Concrete page controller that adds nothing of its own; its constructor passes the ink control,
 * view, renderer and layout to PageController.
 */
package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.InkControl;
import ink.pagerender.PageLayout;
import ink.pagerender.PageRenderer;

public class PageViewImpl extends PageController {

    public PageViewImpl(InkControl renderView, PageView pageView,
                        PageRenderer pageRenderer, PageLayout pageLayout) {
        super(renderView, pageView, pageRenderer, pageLayout);
    }
}
