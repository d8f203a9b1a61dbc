/*
 * A preference whose view always uses its own row layout.
 */
package com.obnevio.preference

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.obnevio.oldEverTask.R

class RedesignPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleInt: Int = 0) :
    Preference(context, attrs, defStyleInt) {

    override fun onCreateView(parent: ViewGroup?): View {
        // Set just before the base class inflates from layoutResource, so the row uses this layout
        // whatever layout was set earlier.
        layoutResource = R.layout.redesign_preference
        return super.onCreateView(parent)
    }
}
