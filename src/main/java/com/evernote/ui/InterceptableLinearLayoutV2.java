/*
 * A LinearLayout that intercepts every touch event, so its children never receive touches.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import logging.Logger2;

public class InterceptableLinearLayoutV2 extends LinearLayout {

    static {
        Logger2.forClass(InterceptableLinearLayoutV2.class);
    }

    public InterceptableLinearLayoutV2(Context context) {
        super(context);
    }

    public InterceptableLinearLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableLinearLayoutV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always true, so each gesture, from ACTION_DOWN on, goes to this layout's inherited
        // onTouchEvent.
        return true;
    }

}
