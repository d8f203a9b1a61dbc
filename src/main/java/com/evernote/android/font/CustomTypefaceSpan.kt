/*
 * Draws and measures text in a fixed typeface, and fakes bold or italic when the paint's previous
 * style asked for one the new typeface lacks.
 */
package com.evernote.android.font

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    private fun applyFont(paint: Paint) {
        val oldStyle = paint.typeface?.style ?: 0
        // Bits wanted before but missing now: an old BOLD_ITALIC (3) and a new BOLD (1) give 3 and
        // not 1 = 2 (ITALIC), so only the skew is faked.
        val fake = oldStyle and typeface.style.inv()

        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = typeface
    }

    override fun updateDrawState(paint: TextPaint) {
        applyFont(paint)
    }

    /**
     * Measuring must apply the same font as drawing, or laid-out widths would not match the drawn
     * text.
     */
    override fun updateMeasureState(paint: TextPaint) {
        applyFont(paint)
    }
}
