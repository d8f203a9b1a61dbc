package com.evernote.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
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

    /** The string's text, followed by the drawable as an inline icon unless iconRes is -1 (a menu item's mark). */
    public static CharSequence buildTitleWithIcon(Context context, int textRes, int iconRes) {
        SpannableStringBuilder title = new SpannableStringBuilder(context.getString(textRes));
        if (iconRes == -1) {
            return title;
        }
        Drawable icon = context.getResources().getDrawable(iconRes, context.getTheme());
        int size = toPixels(16);
        icon.setBounds(0, 0, size, size);
        int start = title.length() + 1;
        title.append("  ");
        title.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }
}
