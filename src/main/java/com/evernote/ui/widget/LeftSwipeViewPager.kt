/*
 * A ViewPager whose swiping can be switched off with isSwipeEnabled. When swiping is on,
 * left-to-right drags are dropped, so only right-to-left drags reach the pager. It also sets its
 * height to that of its tallest child.
 */
package com.evernote.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LeftSwipeViewPager : ViewPager {

  var isSwipeEnabled = true

  /**
   * X position of the latest ACTION_DOWN, which later moves compare against.
   */
  private var downX = 0f

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  /**
   * isSwipeAllowed runs before the flag is checked, so downX keeps updating even while swiping is
   * off.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = if (isSwipeAllowed(ev) && isSwipeEnabled) {
    super.onInterceptTouchEvent(ev)
  } else false

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent): Boolean = if (isSwipeAllowed(ev) && isSwipeEnabled) {
    super.onTouchEvent(ev)
  } else false

  /**
   * Children are measured with unspecified height to get their natural height. For example,
   * children of 300 and 450 px with minimumHeight 0 give an exact height of 450.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var height = minimumHeight
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
      val h = child.measuredHeight
      if (height < h) {
        height = h
      }
    }
    super.onMeasure(
        widthMeasureSpec,
        MeasureSpec.makeMeasureSpec(
            height,
            MeasureSpec.EXACTLY))
  }

  private fun isSwipeAllowed(event: MotionEvent): Boolean = when (event.action) {

    MotionEvent.ACTION_DOWN -> {
      downX = event.x
      true
    }

    MotionEvent.ACTION_MOVE -> {
      // disallow only when swipe direction = left to right
      val diffX = event.x - downX
      // A finger that goes down at 100 and moves to 130 gives a diffX of 30 and is blocked; moving
      // to 80 gives -20 and is allowed. Zero is allowed.
      !(diffX > 0)
    }

    else -> true
  }

}
