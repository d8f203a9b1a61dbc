/*
 * Hosts a notebook list fragment for the current account, with a close button, an "all notes"
 * entry, a shared-with-me entry and a workspace entry that shows only when the feature check
 * passes. The activity is on the BadgeNotifier bus from onCreate until onDestroy, and rxBusEvent
 * receives HomeRxBusBean posts in that span. The "all notes" label is green when
 * LastSelectedNotebook is empty and gray otherwise. Closing goes through finish(), which first
 * leaves the fragment's selection mode and sends the user home when the saved notebook can no
 * longer be found.
 */
package com.obnevio.notebook.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import app.notebook.AppUtils
import app.prilator.TaskNavigation
import com.evernote.ApplicationComponent
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.util.AppServices
import com.evernote.util.FeatureAvailabilityChecker
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.notebook.viewmodel.NotebookViewModel
import com.obnevio.oldEverTask.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.workspace.WorkSpaceActivity
import component.ComponentLocator
import eventbus.BadgeNotifier
import selection.LastSelectedNotebook

class NotebookActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with the unregister call in onDestroy; without it, rxBusEvent never receives bus
        // posts.
        BadgeNotifier.bus().register(this)

        ToolbarUtils.applyWindowColors(
            this,
            this.resources.getColor(R.color.yxcommon_day_fffcfcfc_1)
        )
        setContentView(R.layout.activity_notebook)

        // The fragment gets a bundle holding only the current account, and its override intent is
        // set to the task reminder intent before it is shown.
        val notebookFragment = AppUtils.newNotebookFragment(
            AppServices.accountManager().putAccountInBundle(Bundle(), account)
        )
        notebookFragment.setOverrideIntentAndCheck(TaskNavigation.taskReminderIntent(this))
        showFragment(notebookFragment)

        findViewById<ImageView>(R.id.mNotebookClose).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.notebook_allnote_item).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_with_me).setOnClickListener(this)

        // Green marks "all notes" as the active choice when no notebook value is saved; any
        // non-empty saved value turns it gray. rxBusEvent applies the same rule.
        findViewById<TextView>(R.id.notebook_allnote_text).setTextColor(resources.getColor(if (TextUtils.isEmpty(LastSelectedNotebook.get()))
            R.color.new_evernote_green
        else
            R.color.gray_33))

        //判断是否显示【工作空间】
        val component = ComponentLocator.find(this, ApplicationComponent::class.java)
        val checker = component.featureAvailabilityChecker()
        val layout = findViewById<LinearLayout>(R.id.space)
        // Hidden with GONE unless the WORKSPACES check passes for this account. The click listener
        // below is set either way, but a gone view receives no clicks.
        layout.setVisibility(if(checker.checkFeature(FeatureAvailabilityChecker.FeatureType.WORKSPACES, account)) View.VISIBLE else View.GONE)
        findViewById<LinearLayout>(R.id.space).setOnClickListener(this)

        val viewModel = ViewModelProviders.of(this)
            .get(NotebookViewModel::class.java)
    }

    override fun finish() {
        // While the notebook fragment is in selection mode (any non-zero value), closing only
        // exits that mode and keeps the activity open.
        val fragment = currentFragment
        if (fragment is NotebookFragment) {
            if (fragment.selectionMode != 0) {
                (currentFragment as NotebookFragment).exitSelectionMode()
                return
            }
        }

        // A saved value that matches neither a remote notebook nor a linked notebook reference
        // resets the selection and goes home; an empty value skips both checks.
        val model = LastSelectedNotebook.get()
        if (!TextUtils.isEmpty(model)) {
            if (!account.notebookHelper().hasRemoteNotebook(model) && !account.notebookHelper()
                    .hasLinkedNotebookRef(model, false)
            ) {
                returnToHome()
            }
        }
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun onDestroy() {
        super.onDestroy()
        BadgeNotifier.bus().unregister(this)
    }

    private fun returnToHome() {
        // The saved value is cleared before the nested finish() call below. That call then sees an
        // empty value, skips the notebook check and does not come back here.
        LastSelectedNotebook.set("")

        val homeRxBusBean = HomeRxBusBean()
        homeRxBusBean.intent = TaskNavigation.taskListIntent(this)
        BadgeNotifier.bus().post(homeRxBusBean)

        finish()
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        fragment: EvernoteFragment,
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewCreated(fm, fragment, view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNotebookClose -> finish()
            R.id.notebook_allnote_item -> returnToHome()
            R.id.share_with_me -> {
                val intent = Intent()
                intent.setClass(this, SharedWithMeActivity::class.java)
                startActivity(intent)
            }
            R.id.space -> {
                val intent = Intent()
                intent.setClass(this, WorkSpaceActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Passes the sync intent to the current fragment only when it is an EvernoteFragment. It
     * returns false whatever the fragment does.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        (currentFragment as? EvernoteFragment)?.handleExternalIntent(context, intent)
        return false
    }

    @RxBusSubscribe
    @Keep
    fun rxBusEvent(homeRxBusBean: HomeRxBusBean) {
        // Only events without a notebook guid recolor the label, using the same empty-or-not rule
        // as onCreate.
        if (TextUtils.isEmpty(homeRxBusBean.notebookGuid)) {
            findViewById<TextView>(R.id.notebook_allnote_text).setTextColor(resources.getColor(if (TextUtils.isEmpty(LastSelectedNotebook.get()))
                R.color.new_evernote_green
            else
                R.color.gray_33))
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
