/*
 * Inflates ever_hub_college_fragment without attaching it to the container, because the framework
 * adds the returned view itself; the fragment keeps no state, onViewCleanup is empty and
 * onDestroyView only defers to the base class.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obnevio.base.BaseFragment
import com.obnevio.oldEverTask.R

class EverHubCollegeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ever_hub_college_fragment, container, false)
    }

    override fun onViewCleanup() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
