/*
 * Embeds a separate search activity in a fragment. A LocalActivityManager runs the activity, and
 * its window's decor view is placed into the fragment_container frame. The manager is built in
 * onCreate, so it exists before onViewCreated starts the activity. The fragment's pause, resume
 * and destroy callbacks are forwarded to it, so the embedded activity follows the fragment's
 * lifecycle.
 */
package com.obnevio.search.fragment

import android.app.LocalActivityManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.evernote.ui.SearchActivity
import com.obnevio.base.BaseFragment
import com.obnevio.oldEverTask.R

class SearchFragment : BaseFragment() {

    private lateinit var localActivityManager: LocalActivityManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // True selects single mode, so the manager runs only one embedded activity at a time; the
        // null passed next means no saved state is restored.
        localActivityManager = LocalActivityManager(getHostActivity(), true)
        localActivityManager.dispatchCreate(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        return view
    }

    override fun onPause() {
        super.onPause()
        localActivityManager.dispatchPause(false)
    }

    override fun onResume() {
        super.onResume()
        localActivityManager.dispatchResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true finishes the embedded activity, whereas onPause passes false to only pause
        // it.
        localActivityManager.dispatchDestroy(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val intent = Intent()
        // context!! throws if the fragment is detached; both extras are handed unchanged to
        // SearchActivity.
        intent.setClass(context!!, SearchActivity::class.java)
        intent.putExtra("SEARCH_CONTEXT", -1)
        intent.putExtra("extra_from_mainactivity", true)

        // Embed the search activity's window inside this fragment
        val window: Window = localActivityManager.startActivity("SearchActivity", intent)
        val decorView: View = window.decorView
        // Clearing the container first keeps only one decor view in it if onViewCreated runs again
        // for a new view.
        requireView().findViewById<FrameLayout>(R.id.fragment_container).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.fragment_container).addView(decorView)

    }
}
