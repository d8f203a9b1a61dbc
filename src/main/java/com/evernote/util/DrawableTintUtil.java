/*
 * Tints drawables with a color filter, and blends two packed ARGB colors one byte at a time using
 * a weight.
 */
package com.evernote.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import logging.Logger2;

public class DrawableTintUtil {
    @SuppressWarnings("unused")
    protected static final Logger2 LOG = Logger2.forClass(DrawableTintUtil.class);

    public static void tintDrawable(@Nullable Drawable drawable, int tint, boolean mutate) {
        if (drawable == null) {
            return;
        }
        drawable.clearColorFilter();
        // A tint of 0 uses SRC_ATOP and every other tint uses SRC_IN.
        PorterDuff.Mode mode = tint == 0 ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.SRC_IN;
        if (mutate) {
            // mutate() gives this drawable its own state, so drawables that share its constant
            // state keep their color.
            drawable.mutate().setColorFilter(tint, mode);
        } else {
            drawable.setColorFilter(tint, mode);
        }
    }

    /**
     * This method takes two integer color values and blends them together based on the given weight.
     */
    public static int blendColors(int color1, int color2, float weight) {
        int result = 0;
        // Each pass takes one byte, from alpha (i=3) down to blue (i=0), as a + (b - a) * weight,
        // truncated. With weight 0.5, 0x00 and 0xFF give 0 + (int) 127.5 = 127.
        for (int i = 3; i >= 0; --i) {
            int aAlpha = (color1 >> (8 * i)) & 0xff;
            int bAlpha = (color2 >> (8 * i)) & 0xff;
            int deltaAlpha = (int) ((bAlpha - aAlpha) * weight);
            result += (aAlpha + deltaAlpha) << (8 * i);
        }
        return result;
    }
}
