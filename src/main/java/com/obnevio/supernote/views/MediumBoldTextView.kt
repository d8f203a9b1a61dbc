/*
 * Draws text a little heavier than normal. Just before the standard drawing runs, it switches the
 * text view's own paint to fill-and-stroke with a 1-pixel stroke.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

//加黑效果
class MediumBoldTextView : AppCompatTextView {
    constructor (context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr)

    /**
     * These paint settings are set again on every draw, before super.onDraw, so each pass draws
     * the glyphs with the extra stroke.
     */
    override fun onDraw(canvas: Canvas?) {
        paint.strokeWidth = 1F//设置画笔粗细
        paint.style = Paint.Style.FILL_AND_STROKE//设置画笔模式为填充和画边
        super.onDraw(canvas)
    }
}
