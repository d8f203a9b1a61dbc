package com.evernote.ui.helper;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/** Converts density-independent pixels to the display's pixels and reads the screen's size. */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** The dp length in pixels, rounded to the nearest pixel. */
    public static int toPixels(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return toPixels(dp);
    }

    public static int dpToPixel(float dp) {
        return toPixels(dp);
    }

    public static int dpToPixels(float dp) {
        return toPixels(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** Whether the view's four paddings are all the same. */
    public static boolean hasUniformPadding(View view) {
        int top = view.getPaddingTop();
        return view.getPaddingBottom() == top && view.getPaddingLeft() == top && view.getPaddingRight() == top;
    }
}
