/*
 * A RelativeLayout subclass that only forwards the three standard view constructors, so the header
 * can be inflated from XML; it adds no behavior of its own.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import logging.Logger2;

public class ContextCardHeader extends RelativeLayout {

    private static final Logger2 log = new Logger2(ContextCardFactory.class.getSimpleName(), null);

    public ContextCardHeader(Context context) {
        super(context);
    }

    public ContextCardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextCardHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
