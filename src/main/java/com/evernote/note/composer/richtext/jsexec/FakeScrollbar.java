/*
 * A view that draws only a vertical scrollbar, from values set from outside instead of from its
 * own content. Range, offset and extent feed the standard scroll computations. Setting the offset
 * also wakes the scrollbars, so range and extent should be set before it.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FakeScrollbar extends View {
    /**
     * All three start at zero, giving an empty scroll range until they are set.
     */
    private int range = 0;
    private int offset = 0;
    private int extent = 0;

    public FakeScrollbar(Context context) {
        super(context);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return this.extent;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return this.offset;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return this.range;
    }

    public void setExtent(int extent) {
        this.extent = extent;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        awakenScrollBars();
    }

    public void setRange(int range) {
        this.range = range;
    }

    public FakeScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeScrollbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
