/*
 * A frame layout that inflates days_left_flipper and shows a day count in its text1 TextView.
 */
package com.evernote.markup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;

public class DaysLeftFlipper extends FrameLayout {

    private TextView daysText;
    private int daysLeft;

    public DaysLeftFlipper(Context context) {
        super(context);
        initViews();
    }

    public DaysLeftFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DaysLeftFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflated without attaching, then added explicitly, so the root gets layout params
        // generated by this frame.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.days_left_flipper, this, false);

        daysText = (TextView) rootView.findViewById(android.R.id.text1);

        addView(rootView);
    }

    /**
     * The count is stored and shown as plain decimal text, e.g. 3 becomes "3". The null check
     * covers a layout that lacks a text1 view.
     */
    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;

        if (daysText != null) {
            daysText.setText(String.valueOf(daysLeft));
        }
    }
}
