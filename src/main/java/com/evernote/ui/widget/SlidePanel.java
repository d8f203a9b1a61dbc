/*
 * A StretchLinearLayout that, when built from XML, reads a slideSpeed integer attribute (default
 * 300) into a local and then recycles the attribute array.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class SlidePanel extends StretchLinearLayout {

    public SlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidePanel, 0, 0);
        int slideSpeed = ta.getInt(R.styleable.SlidePanel_slideSpeed,300);

        ta.recycle();
    }
}
