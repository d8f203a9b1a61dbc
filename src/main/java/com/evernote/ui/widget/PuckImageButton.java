/*
 * Builds a horizontal, centered, clickable button from an icon text view and a label inflated from
 * a layout, with the text, colors and label alignment read from XML attributes. The colors read at
 * construction are kept so setEnabled can switch both views to a disabled gray and later restore
 * them.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.obnevio.oldEverTask.R;

public class PuckImageButton extends LinearLayout {

    private EvernoteTextView iconView;
    private TextView labelView;
    private int iconColor;
    private int labelColor;

    public PuckImageButton(Context context) {
        this(context, null);
    }

    public PuckImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        setClickable(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the icon and the label its children, so findViewById on
        // this view finds them.
        inflater.inflate(R.layout.puck_image_button, this, true);
        iconView = (EvernoteTextView) findViewById(R.id.icon);
        labelView = (TextView) findViewById(R.id.text);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PuckImageButton, 0, 0);
        try {
            iconView.setText(a.getString(R.styleable.PuckImageButton_puckIcon));
            labelView.setText(a.getString(R.styleable.PuckImageButton_puckLabel));
            // The label defaults to opaque white, and the icon color defaults to the resolved
            // label color, so setting only labelColor tints both.
            labelColor = a.getColor(R.styleable.PuckImageButton_labelColor, 0xFFFFFFFF);
            labelView.setTextColor(labelColor);
            iconColor = a.getColor(R.styleable.PuckImageButton_iconColor, labelColor);
            iconView.setTextColor(iconColor);
            if (a.getBoolean(R.styleable.PuckImageButton_centerLabel, false)) {
                labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                labelView.setGravity(Gravity.START);
            }
        } finally {
            // The typed array is recycled even if reading an attribute throws.
            a.recycle();
        }
    }

    public void setLabel(@StringRes int resId) {
        labelView.setText(resId);
    }

    public void setLabel(CharSequence text) {
        labelView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled flag, so a disabled button stops taking taps;
        // re-enabling restores the colors read in the constructor.
        setClickable(enabled);
        if (!enabled) {
            final int grey = getResources().getColor(R.color.disabled_menu_text);
            labelView.setTextColor(grey);
            iconView.setTextColor(grey);
        } else {
            labelView.setTextColor(labelColor);
            iconView.setTextColor(iconColor);
        }
    }
}
