/*
 * Shows three alignment buttons for a smart table column header and turns a tap into a header
 * text-align command of "left", "center" or "right". Each constructor inflates the same layout
 * into this view and gives each button its own listener. The listeners read the dispatcher and
 * event fields held here, so setDispatcher must be called before a tap has any effect.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.oldEverTask.R

class SmartTableAlignView: ConstraintLayout {
    /**
     * Read by all three listeners; when it is null, the safe call skips the command, so the tap
     * does nothing.
     */
    internal var dispatcher: FormattingBarView.CeCommandDispatcher? = null
    internal var event:EditTableColumnTitleEvent? = null
    constructor (context: Context) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_smart_table_align, this, true)
        view.findViewById<View>(R.id.align_left).setOnClickListener(AlignLeftListener(this))
        view.findViewById<View>(R.id.align_middle).setOnClickListener(AlignMiddleListener(this))
        view.findViewById<View>(R.id.align_right).setOnClickListener(AlignRightListener(this))
    }

    /**
     * The event defaults to null, and each listener returns early when no event is set, so calling
     * this without an event leaves the buttons inert.
     */
    fun setDispatcher(dispatcher: FormattingBarView.CeCommandDispatcher?, event: EditTableColumnTitleEvent? = null) {
        this.dispatcher = dispatcher
        this.event = event
    }

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_smart_table_align, this, true)
        view.findViewById<View>(R.id.align_left).setOnClickListener(AlignLeftListener(this))
        view.findViewById<View>(R.id.align_middle).setOnClickListener(AlignMiddleListener(this))
        view.findViewById<View>(R.id.align_right).setOnClickListener(AlignRightListener(this))
    }
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_smart_table_align, this, true)
        view.findViewById<View>(R.id.align_left).setOnClickListener(AlignLeftListener(this))
        view.findViewById<View>(R.id.align_middle).setOnClickListener(AlignMiddleListener(this))
        view.findViewById<View>(R.id.align_right).setOnClickListener(AlignRightListener(this))
    }
}
