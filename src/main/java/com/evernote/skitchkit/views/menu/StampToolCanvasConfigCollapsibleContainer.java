/*
 * Sets up the tool menu's stamp group: after the parent's initialize it hands over the ids of its
 * five stamp dots, in the order check, notice, question, x, heart.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.oldEverTask.R;

import java.util.Arrays;

/**
 * The stamp dots of the tool menu: picks which stamp the stamp tool places.
 */
public class StampToolCanvasConfigCollapsibleContainer extends ToolCanvasConfigCollapsibleContainer {

    public StampToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
    }

    public StampToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StampToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // Called after super.initialize so the parent's setup is done first; a new stamp needs its
        // dot id added to this list.
        setViewIds(Arrays.asList(R.id.stamp_tool_dot_check, R.id.stamp_tool_dot_notice, R.id.stamp_tool_dot_question, R.id.stamp_tool_dot_x, R.id.stamp_tool_dot_heart));
    }
}
