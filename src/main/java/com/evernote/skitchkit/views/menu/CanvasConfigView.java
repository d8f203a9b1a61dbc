package com.evernote.skitchkit.views.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One dot of a canvas menu: an image of the tool, color or size it selects.
 */
@SuppressLint("AppCompatCustomView")
public class CanvasConfigView extends ImageView {

    public CanvasConfigView(Context context) {
        super(context);
    }

    public CanvasConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasConfigView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
