/*
 * Shows a static empty placeholder layout as a fragment; apart from inflating that layout it holds
 * no state and adds no behaviour to the base class.
 */
package com.obnevio.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obnevio.base.BaseFragment
import com.obnevio.oldEverTask.R

class HomeEmptyFragment:BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_empty, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
