package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.InkControl;

import ink.pagerender.PageLayout;
import ink.pagerender.PageRenderer;

/**
 * The page controller of the Huawei ink control, whose pages are drawn by a HuaWeiParentView.
 */
public class HuaWeiPageController extends PageController {

    public HuaWeiPageController(InkControl host, PageView pageView, PageRenderer renderer, PageLayout layout) {
        super(host, pageView, renderer, layout);
    }
}
