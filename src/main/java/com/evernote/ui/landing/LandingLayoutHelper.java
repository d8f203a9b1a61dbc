/*
 * Sets the bottom margin of a landing screen's bottom row. It uses 40dp when screen height divided
 * by density exceeds 640, and 16dp otherwise.
 */
package com.evernote.ui.landing;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.ui.helper.NetworkUtils;

public class LandingLayoutHelper {

    public static void applyBottomMargin(View bottomRow, LinearLayout.LayoutParams layoutParams, Resources resources) {
        final int defaultBottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
        // Example: a height of 2400 at density 3.0 gives 800, which is above 640, so 40dp. A
        // height of 1280 at density 2.0 gives exactly 640, which is not above, so 16dp.
        final float ratio = NetworkUtils.getScreenHeight() / NetworkUtils.getScreenDensity();
        // taller screens get a 40dp bottom margin
        final int bottomMargin = ratio > 640 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, resources.getDisplayMetrics()) : defaultBottomMargin;
        // Left, top and right margins on the given params are reset to zero.
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        bottomRow.setLayoutParams(layoutParams);
    }
}
