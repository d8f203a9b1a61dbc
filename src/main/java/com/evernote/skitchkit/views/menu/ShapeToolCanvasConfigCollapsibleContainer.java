/*
 * Sets up the tool menu's shape group: after the parent's initialize it hands over the ids of its
 * four dots, in the order line, rectangle, rounded rectangle, ellipse.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.oldEverTask.R;

import java.util.Arrays;

/**
 * The shape dots of the tool menu: line, rectangle, rounded rectangle and ellipse.
 */
public class ShapeToolCanvasConfigCollapsibleContainer extends ToolCanvasConfigCollapsibleContainer {

    public ShapeToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
    }

    public ShapeToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // Called after super.initialize, so the parent's setup is finished first; changing the
        // list here changes which dots this group covers and their order.
        setViewIds(Arrays.asList(R.id.line_tool_dot, R.id.rect_dot, R.id.round_rect_dot, R.id.ellipse_tool_dot));
    }
}
