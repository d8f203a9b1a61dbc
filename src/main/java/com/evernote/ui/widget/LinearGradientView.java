/*
 * Paints itself with a two-colour linear gradient read from XML: startColor (black by default),
 * endColor (transparent by default) and an angle. The constructor turns the angle into a
 * GradientDrawable orientation and sets the background once, and nothing else in the class changes
 * what is drawn.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * Defines a View that renders as a linear gradient.
 */
public class LinearGradientView extends View {

    protected static final Logger2 logger = new Logger2("LinearGradientView", null);

    /**
     * Field initialisers run before the constructor body, which then reads the same colours again
     * as fallbacks for missing attributes.
     */
    private int startColor = getResources().getColor(R.color.black);
    private int endColor = getResources().getColor(R.color.transparent);
    private int angle = 0;

    public LinearGradientView(Context context) {
        this(context, null);
    }

    public LinearGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearGradientView);
        try {
            startColor = a.getColor(R.styleable.LinearGradientView_startColor, getResources().getColor(R.color.black));
            endColor = a.getColor(R.styleable.LinearGradientView_endColor, getResources().getColor(R.color.transparent));
            angle = a.getInt(R.styleable.LinearGradientView_angle, 0);
        } finally {
            a.recycle();
        }

        // Folds angles of a full turn or more back into range; for example, 405 becomes 45.
        angle = angle % 360;

        // An angle off the 45-degree steps only logs a warning; the switch then falls to the
        // default left-to-right gradient, as 30 would.
        if (angle % 45 != 0) {
            logger.warn("LinearGradientView requires 'angle' attribute to be a multiple of 45", null);
        }

        GradientDrawable.Orientation orientation;

        // Angles run counterclockwise from left-to-right at 0: 90 goes bottom to top, 180 right to
        // left and 270 top to bottom.
        switch (angle) {
            case 45:
                orientation = GradientDrawable.Orientation.BL_TR;
                break;

            case 90:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;

            case 135:
                orientation = GradientDrawable.Orientation.BR_TL;
                break;

            case 180:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;

            case 225:
                orientation = GradientDrawable.Orientation.TR_BL;
                break;

            case 270:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;

            case 315:
                orientation = GradientDrawable.Orientation.TL_BR;
                break;

            default:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
        }

        int[] gradientColors = new int[]{startColor, endColor};
        GradientDrawable gd = new GradientDrawable(orientation, gradientColors);
        ViewUtils.setBackgroundDrawable(this, gd);
    }

    /**
     * defStyleAttr is not passed on, so this behaves like the two-argument constructor.
     */
    public LinearGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }
}
