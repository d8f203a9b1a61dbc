/*
 * Sets up the tool menu's pen group: after the parent's initialize it hands over the ids of its
 * two dots, pen first and highlighter second.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.oldEverTask.R;

import java.util.Arrays;

/**
 * The pen dots of the tool menu: pen and highlighter.
 */
public class PenToolCanvasConfigCollapsibleContainer extends ToolCanvasConfigCollapsibleContainer {

    public PenToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
    }

    public PenToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // Called after super.initialize, so everything the parent prepares during initialize is in
        // place before the ids are handed over.
        setViewIds(Arrays.asList(R.id.pen_tool_dot, R.id.highlighter_tool_dot));
    }
}
