/*
 * Extends CoordinatorLayout so that where a gesture began decides who gets nested scrolling. Each
 * dispatched touch stores its position, and when a nested scroll starts that position is tested
 * against the bounds of a controller view, found at inflation or set later. A touch outside the
 * controller enables nested scrolling on the list view and claims the scroll at once, while a
 * touch on it leaves the choice to the usual CoordinatorLayout behavior handling.
 */
package com.obnevio.supernote.note.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.obnevio.oldEverTask.R

class CoordinatorLayoutEx:CoordinatorLayout {
    constructor(context: Context):this(context,null)
    constructor(context: Context, attrs:AttributeSet?):super(context,attrs)

    private var bottomSheet:View? = null
    private var bottomSheetController:View? = null
    private var touchX = 0
    private var touchY = 0

    /**
     * ev.x and ev.y are relative to this layout, so the stored point is in the same frame that
     * onStartNestedScroll builds the controller bounds in.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val rawX = ev.x.toInt()
        val rawY = ev.y.toInt()
        touchX = rawX
        touchY = rawY
        return super.dispatchTouchEvent(ev)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bottomSheetController = findViewById(R.id.bottom_sheet_controller)
        bottomSheet = findViewById(R.id.bottom_sheet)
    }

    override fun onStartNestedScroll(
        child: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        val x = touchX
        val y = touchY

        // The controller's screen position minus this layout's screen position gives its bounds in
        // layout coordinates; for example, a controller at screen y 900 in a layout at screen y
        // 100 with height 200 spans 800..1000, both edges inclusive.
        val bottomSheetHit = if(bottomSheetController != null) {
            val location = IntArray(2)
            val origin = IntArray(2)
            bottomSheetController?.getLocationOnScreen(location)
            getLocationOnScreen(origin)
            val left = location[0] - origin[0]
            val top = location[1] - origin[1]
            val right = left + bottomSheetController!!.measuredWidth
            val bottom = top + bottomSheetController!!.measuredHeight
            x in left..right && y >= top && y <= bottom
        } else {
            false
        }
        // A touch outside the controller lets the list take the nested scroll
        if(!bottomSheetHit) {
            val bottomView = findViewById<View>(R.id.bottom_sheet_scroller_list)
            (bottomView as NestedScrollView).isNestedScrollingEnabled = true
            // Returning true accepts the nested scroll here without asking any child behavior.
            return true
        }
        return super.onStartNestedScroll(child, target, nestedScrollAxes, type)
    }

    fun setBehaviorContent(content: View?) {
        bottomSheet = content
    }

    /**
     * Passing null makes every touch count as outside the controller.
     */
    fun setBehaviorViewController(controller: View?) {
        bottomSheetController = controller
    }
}
