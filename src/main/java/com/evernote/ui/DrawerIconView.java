/*
 * An image view for drawer icons. Its init override sets the icon color state list to the home
 * list item icon color, and its three constructors pass straight through to VectorImageView.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.oldEverTask.R;

public class DrawerIconView extends VectorImageView {
    public DrawerIconView(Context context) {
        super(context);
    }

    public DrawerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setColorStateListRes(R.color.home_list_item_icon_color);
    }
}
