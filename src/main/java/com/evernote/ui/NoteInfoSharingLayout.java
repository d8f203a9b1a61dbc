/*
 * A horizontal LinearLayout that does its own layout pass when its size changes: each visible
 * child except the last is placed in a slot that starts where the previous child's right margin
 * ends, and its gravity decides where it sits within that slot.
 */
package com.evernote.ui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import logging.Logger2;

public class NoteInfoSharingLayout extends LinearLayout {

    protected static final Logger2 LOG = new Logger2("NoteInfoSharingLayout",null);

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        removeAllViews();
        if (getContext() != null) {
            throw null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With unchanged bounds, the default LinearLayout layout is used.
        if (!changed) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        final int childCount = getChildCount();
        int paddingLeft = getPaddingLeft();
        Rect xIn = new Rect();
        Rect xOut;
        Rect[] childrenRect = new Rect[childCount];
        int removeTextView = -1;
        // The last child is never placed by this loop.
        for (int i = 0; i < childCount - 1; i++) // Do not process last one
        {
            xOut = new Rect();
            final View child = getChildAt(i);
            // GONE children take no room and leave their childrenRect entry null.
            if(child.getVisibility() == GONE) continue;
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            xIn.left = paddingLeft + lp.leftMargin;
            xIn.right = paddingLeft + lp.leftMargin + width + lp.rightMargin;
            xIn.top = getPaddingTop() + lp.topMargin;
            xIn.bottom = b - t - getPaddingBottom() - lp.bottomMargin;

            Gravity.apply(lp.gravity, width, height, xIn, xOut);
            childrenRect[i] = xOut;
            // The next slot starts at this child's right margin edge; with left padding 8, margins
            // 4 and 4 and width 20, the slot spans 12 to 36 and the next one starts at 36.
            paddingLeft = xIn.right; 

            // A negative measured width stops the loop and records the index before the current
            // child.
            if (width < 0) {
                removeTextView = i;
                if (width < 0) {
                    removeTextView--; // Remove last textview, to fit the count in.
                }
                break;
            }
            child.layout(xOut.left, xOut.top, xOut.right, xOut.bottom);

        }
        if (removeTextView >= 0) {
            throw null;
        }
        removeView(null);
    }

    protected NoteInfoSharingLayout() {
        super(null);
    }
}
