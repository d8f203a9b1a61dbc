/*
 * A span that restyles text from a text appearance style resource. It reads the text color, link
 * color, size and style flags once at construction and applies them to the paint whenever the text
 * is measured or drawn. The family is always "sans", so every measure pass builds a typeface for
 * it and fakes bold or italic when the created typeface lacks them. reduceSize shrinks the stored
 * size in place, and the change shows in later measure passes.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import logging.Logger2;

public class TextStyleSpan extends MetricAffectingSpan {

    protected static final Logger2 LOG = new Logger2(TextStyleSpan.class.getSimpleName(), null);

    private final ColorStateList textColors;
    private final ColorStateList linkColors;
    private int textSize;
    private final int styleFlags;
    private final String fontFamily;

    public TextStyleSpan(Context context, int textAppearanceStyleResId) {
        // Reads the attributes of the given style resource; the array is recycled once the values
        // are copied out.
        final TypedArray textAppearanceStyleAttr = context.obtainStyledAttributes(textAppearanceStyleResId,
                R.styleable.TextStyleSpan);

        ColorStateList textColor = textAppearanceStyleAttr.getColorStateList(R.styleable.TextStyleSpan_android_textColor);
        ColorStateList linkTextColor = textAppearanceStyleAttr.getColorStateList(R.styleable.TextStyleSpan_android_textColorLink);
        // -1 when the style has no text size, which updateMeasureState treats as keeping the
        // paint's current size.
        int textSize = textAppearanceStyleAttr.getDimensionPixelSize(R.styleable.TextStyleSpan_android_textSize, -1);
        int styleFlags = textAppearanceStyleAttr.getInt(R.styleable.TextStyleSpan_android_textStyle, 0);
        String fontFamily = "sans"; //hardcoded

        textAppearanceStyleAttr.recycle();

        this.textColors = textColor;
        this.linkColors = linkTextColor;
        this.textSize = textSize;
        this.styleFlags = styleFlags;
        this.fontFamily = fontFamily;
    }

    public void reduceSize(float percentage) {
        //in percentage, not decimal, so 5% means 5.0f
        if (percentage <= 0.0f) {
            LOG.warn("reduceSize - percentageReduction is zero or negative; setting to 5.0f", null);
            percentage = 5.0f;
        }
        // Truncates toward zero: 20px reduced by 5 gives 19px, and 15px reduced by 10 gives 13px.
        // Each call compounds on the previous result. A percentage of 100 or more gives a size
        // that updateMeasureState ignores.
        textSize = (int) (textSize * ((100.0f - percentage) / 100.0f));
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Measurement settings are applied first, so drawing uses the same typeface and size that
        // layout did.
        updateMeasureState(textPaint);
        
        if (textColors != null) {
            // Picks the color for the paint's current drawable state; a state list with no match
            // yields 0, which is fully transparent.
            textPaint.setColor(textColors.getColorForState(
                    textPaint.drawableState, 0));
        }

        if (linkColors != null) {
            textPaint.linkColor = linkColors.getColorForState(
                    textPaint.drawableState, 0);
        }

    }

    @SuppressLint("WrongConstant")
    @Override
    public void updateMeasureState(TextPaint ds) {
        // fontFamily is always set, so this block runs on every call.
        if (this.fontFamily != null || this.styleFlags != 0) {
            String family = this.fontFamily;
            final Typeface oldTypeface = ds.getTypeface();
            int oldStyle = 0;
            if (oldTypeface != null) {
                oldStyle = oldTypeface.getStyle();
            }
            // Style bits are only added: an italic span over bold text asks for bold italic and
            // never clears the existing bold.
            int need = oldStyle | this.styleFlags;

            Typeface tf = null;
            if (family != null) {
                tf = Typeface.create(family, need);
            } else if (oldTypeface == null) {
                tf = Typeface.defaultFromStyle(need);
            } else {
                tf = Typeface.create(oldTypeface, need);
            }

            // What remains are the bits the created typeface could not supply. For example, asking
            // for bold italic (3) and getting a bold face (1) leaves italic (2), which is then
            // faked with a skew.
            need &= ~tf.getStyle();

            if ((need & Typeface.BOLD) != 0) {
                ds.setFakeBoldText(true);
            }

            if ((need & Typeface.ITALIC) != 0) {
                ds.setTextSkewX(-0.25f);
            }

            ds.setTypeface(tf);
        }

        // Sizes of zero or below, the -1 for a missing attribute included, leave the paint's size
        // untouched.
        if (textSize > 0) {
            ds.setTextSize(textSize);
        }
    }

}
