/*
 * Activity that hosts the tags list fragment for the current account. It supplies that fragment
 * with a single SkittlesController, built on first request and attached to the fragment container,
 * and releases it when the activity is destroyed.
 */
package com.obnevio.tags

import android.os.Bundle
import android.view.ViewGroup
import app.notebook.AppUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.util.Global
import com.obnevio.oldEverTask.R

class TagsListActivity : EvernoteFragmentActivity(), SkittlesHost {

    private var barHelper: Skittle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun createFragment(): EvernoteFragment {
        // The current account is written into a fresh bundle that is passed to the fragment
        // factory.
        return AppUtils.newTagsListFragment(
            Global.accountManager().putAccountInBundle(Bundle(), account))
    }

    override fun getSkittle(fragment: EvernoteFragment?): Skittle? {
        // Created lazily and reused, so every caller gets the same controller; findViewById needs
        // the activity's layout to be set already.
        if (barHelper == null) {
            val container = findViewById<ViewGroup>(R.id.fragment_container)
            val controller = SkittlesController()
            controller.attach(this, container)
            barHelper = controller
        }
        return barHelper
    }

    override fun onDestroy() {
        barHelper?.let {
            it.onDestroy()
        }
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_tags
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
