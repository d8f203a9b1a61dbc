/*
 * Inflates the smart table mask layout into itself as its child and adds no behaviour of its own.
 * All three constructors do the same inflation, so the view is filled whether it is built in code
 * or from XML.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.oldEverTask.R

class SmartTableMaskView: ConstraintLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_smart_table_mask, this, true)
    }
    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_smart_table_mask, this, true)
    }
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_smart_table_mask, this, true)
    }
}
