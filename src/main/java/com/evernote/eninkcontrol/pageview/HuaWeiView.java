package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.stylus.penengine.view.HwInkView;

/**
 * The pen engine's ink view of one page in HuaWeiParentView, inflated from item_huawei.
 */
public class HuaWeiView extends HwInkView {
    public HuaWeiView(Context context) {
        super(context);
    }

    public HuaWeiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
