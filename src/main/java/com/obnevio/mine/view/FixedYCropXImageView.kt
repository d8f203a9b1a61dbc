/*
 * Scales its drawable to exactly the view's height while keeping the aspect ratio, and centres it
 * horizontally, so any excess width is cropped evenly on both sides. The matrix is rebuilt on
 * every measure pass from the measured size and the drawable's intrinsic size. Without a drawable
 * the matrix is left as it was.
 */
package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class FixedYCropXImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr){
    init {
        scaleType = ScaleType.MATRIX
    }

    private val srcRect = RectF(0f, 0f, 0f, 0f)
    private val dstRect = RectF(0f, 0f, 0f, 0f)
    private val matrix = Matrix()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val d = drawable ?: return
        val layoutHeight = measuredHeight.toFloat()
        val layoutWidth = measuredWidth.toFloat()
        val drawableWidth = d.intrinsicWidth.toFloat()
        val drawableHeight = d.intrinsicHeight.toFloat()
        // 原字段
        srcRect.set(0f, 0f, drawableWidth, drawableHeight)
        // 目标字段
        val y = 0f
        val h = layoutHeight
        // The scale factor is taken from the height alone, so the width follows the image's own
        // proportions.
        val dr = h / drawableHeight
        val dstSizeX = dr * drawableWidth
        // For example, a 100x50 drawable in a 200x200 view scales by 4 to 400x200 with a left
        // offset of -100, cropping 100 on each side. A narrower scaled image gets a positive
        // offset instead.
        val dstOfX = (layoutWidth / 2) - (dstSizeX / 2)
        dstRect.set(dstOfX, y, dstOfX + dstSizeX, y + h)
        // 构造变换矩阵
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER)
        imageMatrix = matrix
        requestLayout()
    }
}
