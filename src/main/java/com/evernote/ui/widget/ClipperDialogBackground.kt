/*
 * A frame layout that paints its own bubble background: a rounded box with a downward arrow
 * centred under it. Both shapes are filled and outlined using theme colours. The constructor
 * reserves the arrow height as bottom padding so that children stay above the arrow. It also
 * enables drawing, which a view group skips by default. onDraw paints the box first and then the
 * arrow, each with fill before stroke.
 */
package com.evernote.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import android.utils.resolveResourceId
import androidx.core.content.ContextCompat
import com.obnevio.oldEverTask.R

class ClipperDialogBackground : FrameLayout {

    private val arrowWidth: Int
    private val cornerRadius: Float
    private val inset: Float
    private val strokePaint: Paint
    private val fillPaint: Paint

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // 20dp in pixels, used both as the arrow height and as half its base width; at density 2
        // this is 40px.
        arrowWidth = (context.resources.displayMetrics.density * 20).toInt()
        cornerRadius = 32.0f
        inset = 8.0f

        strokePaint = Paint().also {
            it.color = ContextCompat.getColor(context, context.resolveResourceId(R.attr.dividerPrimary))
            it.style = Paint.Style.STROKE
            it.strokeWidth = 3f
        }
        fillPaint = Paint().also {
            it.color = ContextCompat.getColor(context, context.resolveResourceId(R.attr.bgPrimary))
            it.style = Paint.Style.FILL
        }

        setPadding(0, 0, 0, arrowWidth)
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The box is inset 8px from every edge, and its bottom is raised further by the arrow
        // height.
        val boxRect = RectF(
            inset, inset,
            canvas.width - inset, canvas.height - inset - arrowWidth
        )
        canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, fillPaint)
        canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, strokePaint)

        val arrowCenter = (width / 2).toFloat()
        // The base sits 2px inside the box, so the arrow fill covers the box outline there. The
        // path is left open, so the stroke draws only the two slanted sides. For example, with
        // height 200 and arrowWidth 40, the box bottom is 152, the base is 150 and the point is
        // 192.
        val arrowBase = canvas.height - arrowWidth - inset - 2
        val arrowPoint = canvas.height - inset
        val arrowOffset = arrowWidth.toFloat()
        val arrowPath = Path().apply {
            moveTo(arrowCenter + arrowOffset, arrowBase)
            lineTo(arrowCenter, arrowPoint)
            lineTo(arrowCenter - arrowOffset, arrowBase)
        }
        canvas.drawPath(arrowPath, fillPaint)
        canvas.drawPath(arrowPath, strokePaint)
    }
}
