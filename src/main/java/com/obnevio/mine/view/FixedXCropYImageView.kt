/*
 * Scales its drawable to exactly the view's width while keeping the aspect ratio, and centres it
 * vertically, so any excess height is cropped evenly above and below. The matrix is rebuilt on
 * every measure pass from the measured size and the drawable's intrinsic size. Without a drawable
 * the matrix is left as it was.
 */
package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class FixedXCropYImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ImageView(context, attrs, defStyleAttr) {
    init {
        scaleType = ScaleType.MATRIX
    }

    private val srcRect = RectF(0f, 0f, 0f, 0f)
    private val dstRect = RectF(0f, 0f, 0f, 0f)
    private val matrix = Matrix()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val d = drawable ?: return
        val layoutWidth = measuredWidth.toFloat()
        val layoutHeight = measuredHeight.toFloat()
        val drawableWidth = d.intrinsicWidth.toFloat()
        val drawableHeight = d.intrinsicHeight.toFloat()
        // 原字段
        srcRect.set(0f, 0f, drawableWidth, drawableHeight)
        // 目标字段
        val dstOfX = 0f
        val dstSizeX = layoutWidth
        // The scale factor is taken from the width alone, so the height follows the image's own
        // proportions.
        val dd = dstSizeX / drawableWidth
        val dstSizeY = dd * drawableHeight
        // For example, a 100x50 drawable in a 200x200 view scales by 2 to 200x100 with a top
        // offset of 50. A 100x200 drawable scales to 200x400 with an offset of -100, cropping 100
        // at each edge.
        val dstOfY = layoutHeight / 2 - dstSizeY / 2
        dstRect.set(dstOfX, dstOfY, dstSizeX, dstOfY + dstSizeY)
        // 构造变换矩阵
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER)
        imageMatrix = matrix
        requestLayout()
    }
}
