/*
 * A HorizontalScrollView that reports each change of scroll position to one optional listener,
 * passing itself along with the new and old offsets.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

open class ObservableHorizontalScrollView : HorizontalScrollView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Only one listener is kept; setScrollViewListener replaces any earlier one.
     */
    private var scrollViewListener: ScrollViewListener? = null

    public interface ScrollViewListener {
        public fun onScrollChanged(scrollView: ObservableHorizontalScrollView, x: Int, y: Int, oldX: Int, oldY: Int)
    }

    fun setScrollViewListener(scrollViewListener: ScrollViewListener) {
        this.scrollViewListener = scrollViewListener
    }

    /**
     * The base class handles the change first and the listener is called afterwards; with no
     * listener set, only the base class sees the change.
     */
    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        if(scrollViewListener!=null) {
            scrollViewListener!!.onScrollChanged(this, x, y, oldX, oldY)
        }
    }
}
