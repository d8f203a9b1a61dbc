package com.evernote.task.ui.activity

import android.content.Intent
import android.os.Bundle
import com.evernote.client.tracker.Tracker2
import com.evernote.task.ui.fragment.TaskHomeFragment
import com.evernote.util.ThreadHelper
import com.obnevio.base.BaseActivity
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.oldEverTask.R

class TaskHomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cospace)
        // The fragment is shown before the deferred set-up runs.
        showFragment(TaskHomeFragment())
        // Releases any DiscoveryUtils instance that was left over.
        if (DiscoveryUtils.hasInstance()) {
            DiscoveryUtils.getInstance().release()
        }
        // Run the deferred initialization after 1.5 seconds
        ThreadHelper.runAfterDelayOnBackgroundThread(1500L, TaskHomeDelayedRunnable(this))

        Tracker2.trackEvent("homepage", "show_homepage", " ", null)
        // What the URI broker hands on to the main page (a deep link, a note link) opens over it.
        intent.getParcelableExtra<Intent>("EXTRA_PRESERVED_INTENT")?.takeIf { savedInstanceState == null }?.let { startActivity(it) }
    }
}
