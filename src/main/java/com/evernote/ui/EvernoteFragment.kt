/*
 * Base fragment that gives screens a shared toolbar set-up, a pull-to-refresh indicator, a top
 * banner for storage migration and unsynced notes, and a storage-permission path for export
 * intents. A refresh sets pullRefreshing and refreshRequested, starts a manual sync and arms
 * dismissRefreshRunnable on mHandler. The indicator is then dismissed by the caller, by the 5000
 * ms timeout or by a deferred retry, and it always stays up for at least 1000 ms. Export intents
 * wait in pendingStorageIntent until the permission result or the explanation screen's result
 * enqueues them, and they survive recreation through the saved state. The migration and preference
 * listeners, and the tutorial state, are registered in onStart and released in onStop.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.ContextMenu
import android.view.Gravity
import android.view.InflateException
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.annotation.MenuRes
import androidx.annotation.Nullable
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.PermissionManager.PermissionStatus
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.client.StorageMigrationJob
import com.evernote.client.StorageMigrationJob.MigrationStatus
import com.evernote.client.SyncService
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageCard2
import com.evernote.messages.MessageCardPolicy
import com.evernote.messages.MessageManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.messaging.MessageThreadListFragment
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.search.RefineSearchFragment
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.tags.TagsListFragment
import com.evernote.ui.widget.TopStaticBannerView
import com.evernote.util.Global2
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.oldEverTask.R
import logging.Logger2
import android.utils.isLandscape

import java.util.EnumMap

/**
 * Abstract base for fragments hosted by an EvernoteFragmentActivity, reached through mActivity.
 * The fragment is itself the click listener, the swipe refresh listener and the toolbar menu
 * listener, so subclasses override these callbacks instead of installing their own.
 */
abstract class EvernoteFragment : BetterFragment<EvernoteFragmentActivity>(), View.OnClickListener,
        ActionBarInterface, PullToRefreshSupport, SwipeRefreshLayout.OnRefreshListener,
        Toolbar.OnMenuItemClickListener {

    /**
     * Set by setToolbar and read through getToolbar; configureSupportToolbar returns at once while
     * this is null.
     */
    @JvmField
    protected var toolbar: Toolbar? = null

    /**
     * Looked up from the host's system services in onCreate; onClick uses it for a 10 ms pulse on
     * views with haptic feedback enabled.
     */
    @JvmField
    protected var vibrator: Vibrator? = null

    /**
     * Provided by setupSwipeRefresh; while null, refresh calls only update the flags and the
     * progress bar. onDestroyView disables it, but the reference is kept.
     */
    @JvmField
    protected var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Stamped by scheduleRefreshTimeout, and dismissPullRefresh measures elapsed time from it.
     * While it is still 0 the elapsed time is very large, so dismissal is never deferred.
     */
    private var refreshStartTime: Long = 0

    /**
     * Lazily inflated by getTopBanner(true) and dropped in onDestroyView, so each new view
     * hierarchy inflates its own banner.
     */
    @JvmField
    protected var topBanner: TopStaticBannerView? = null

    /**
     * A non-empty saved state from onCreate, kept until onStart hands it to TutorialManager and
     * then cleared, so it is restored at most once.
     */
    private var pendingTutorialState: Bundle? = null
    /**
     * True from the start of a pull or swipe refresh until dismissPullRefresh or
     * finishRefreshWithMessage clears it; on phones it keeps the smooth progress bar visible.
     */
    private var refreshRequested = false
    /**
     * Forced progress flag written only by setForceProgress; it shows the progress bar on tablets
     * too.
     */
    private var showProgress = false
    /**
     * Export intent waiting for storage permission. It is enqueued on a GRANTED permission result
     * or an OK result under request code 8290, and saved under SI_EXPORTED_RESOURCES.
     */
    private var pendingStorageIntent: Intent? = null
    /**
     * Records whether onStart registered preferenceListener, so onStop removes it only in that
     * case.
     */
    private var preferenceListenerRegistered = false

    /**
     * Posted in two ways: as the 5000 ms timeout from scheduleRefreshTimeout, and as the deferred
     * retry from dismissPullRefresh. Both end in dismissPullRefresh, which reposts this runnable
     * if 1000 ms have not yet passed.
     */
    private val dismissRefreshRunnable: Runnable = object : Runnable {
        override fun run() {
            if (pullRefreshing) {
                updateProgressBar()
            }
            dismissPullRefresh()
        }
    }

    /**
     * Written by the lifecycle callbacks: 0 after onStop, 1 after onStart or onPause, 2 after
     * onResume.
     */
    @JvmField
    var lifecycleState = 0

    /**
     * Set through setResultCode or setResultData and read through getResultCode.
     */
    @JvmField
    protected var resultCode = 0

    @JvmField
    protected var resultIntent: Intent? = null

    /**
     * When non-null, getEffectiveIntent returns it in place of the host activity's intent; it is
     * set by setOverrideIntentAndCheck.
     */
    @JvmField
    @Nullable
    protected var overrideIntent: Intent? = null

    /**
     * EnumMap keyed by tutorial step: it iterates in the enum's declaration order, accepts null
     * values and rejects null keys.
     */
    @JvmField
    protected val helpStates: MutableMap<Tutorial.TutorialStep, Tutorial.StepAction?> =
            EnumMap(Tutorial.TutorialStep::class.java)

    /**
     * True while the refresh indicator is running. onRefresh and setRefreshing check it so that a
     * second start is ignored while one is in progress.
     */
    @JvmField
    protected var pullRefreshing = false

    /**
     * Ignores changes that arrive after the fragment is detached, so onPreferenceChanged overrides
     * may rely on mActivity.
     */
    private val preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener =
            object : SharedPreferences.OnSharedPreferenceChangeListener {
                override fun onSharedPreferenceChanged(
                        sharedPreferences: SharedPreferences,
                        key: String?
                ) {
                    if (!isAttachedToActivity()) {
                        return
                    }
                    onPreferenceChanged(sharedPreferences, key)
                }
            }

    /**
     * Value behind toolbarTitle. setToolbarTitle changes it and also asks the host to refresh the
     * toolbar; setTitleText changes it only.
     */
    @JvmField
    protected var title: String? = null

    /**
     * When set, finishOrIntercept asks it first and finishes the activity only if it returns
     * false.
     */
    private var finishInterceptor: FinishInterceptor? = null

    /**
     * Added in onStart and removed in onStop. The status callback hops to the UI thread through
     * runOnUiThread before rechecking, because checkStorageMigration touches banner views.
     */
    @JvmField
    protected var storageStateListener: StorageMigrationJob.MigrationStatusListener =
            object : StorageMigrationJob.MigrationStatusListener {
                override fun onStatusChanged(
                        oldStatus: MigrationStatus,
                        newStatus: MigrationStatus
                ) {
                    LOG.debug("Memory State Preference Changed old: ${oldStatus.name} new: ${newStatus.name}", null)
                    mActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            checkStorageMigration()
                        }
                    })
                }
            }

    /**
     * Dismiss PullToRefresh progress bar if currently visible.
     */
    protected open fun dismissPullRefresh() {
        // Removes any queued timeout or retry, so a manual dismissal is not followed by a second
        // one.
        if (pullRefreshing) {
            mHandler.removeCallbacks(dismissRefreshRunnable)
        }

        // Example: a refresh stamped 300 ms ago reposts the runnable with a 700 ms delay and
        // returns with both flags still true; at 1000 ms or more the flags are cleared at once.
        val elapsed = System.currentTimeMillis() - refreshStartTime
        if (elapsed < 1000L) {
            mHandler.postDelayed(dismissRefreshRunnable, 1000L - elapsed)
            LOG.debug("Delaying dismissal of pull to refresh. Elapsed: $elapsed", null)
            return
        }
        pullRefreshing = false
        refreshRequested = false
        // The layout may be absent when a refresh started before setupSwipeRefresh provided one;
        // then only the refresh state and progress bar are reset.
        swipeRefreshLayout?.isRefreshing = false
        // Subclass hook; it runs after the flags are cleared, so the following updateProgressBar
        // sees refreshRequested as false.
        onRefreshDismissed()
        updateProgressBar()
    }

    /**
     * Does nothing while detached, since the filter is handed to the host activity.
     */
    open fun applySyncIntentFilter(intentFilter: IntentFilter?) {
        if (!isAttachedToActivity()) {
            return
        }
        mActivity.setSyncIntentFilter(intentFilter)
    }

    /**
     * Wraps the single guid in an array with no attach positions. The intent is only stored here;
     * the permission flow enqueues it later.
     */
    protected open fun prepareSingleExportIntent(
            account: Account?,
            guid: String?,
            fileType: String?,
            sendIn850: Boolean
    ) {
        pendingStorageIntent =
                EvernoteService.exportResources(account, arrayOf(guid), fileType, sendIn850, null)
    }

    /**
     * Keeps a reference for getToolbar, then sets the title colour, the current toolbarTitle and
     * the back icon.
     */
    protected open fun setToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
        LOG.debug("%%%%%%% setToolbar(): Toolbar initialized", null)

        toolbar.setTitleTextColor(resources.getColor(R.color.yxcommon_day_ff333333_1))
        toolbar.setTitle(toolbarTitle)

        // A toolbar whose tag text contains color-black keeps its own overflow icon; every other
        // toolbar, including one with no tag, gets ic_common_more.
        if (!(toolbar.tag != null && toolbar.tag.toString().contains("color-black"))) {
            toolbar.overflowIcon =
                    resources.getDrawable(R.drawable.ic_common_more, null)
        }

        toolbar.setNavigationIcon(R.drawable.ic_common_back)
    }

    /**
     * Same as prepareSingleExportIntent but with several guids and attach positions; it replaces
     * any export already waiting.
     */
    open fun prepareExportIntent(
            account: Account?,
            guids: Array<String?>?,
            fileType: String?,
            sendIn850: Boolean,
            attachPositions: IntArray?
    ) {
        pendingStorageIntent =
                EvernoteService.exportResources(account, guids, fileType, sendIn850, attachPositions)
    }

    /**
     * Prefers overrideIntent, then the host activity's intent; it returns null when neither is
     * available.
     */
    @Nullable
    open fun getEffectiveIntent(): Intent? {
        return if (overrideIntent != null) {
            overrideIntent
        } else getHostActivity()?.intent
    }

    /**
     * Maps the sort criteria to the picker's preselected row: both created variants give 1, both
     * updated variants give 0, title 2, notebook 3, size 4, and anything else 0. Example:
     * BY_TITLE_AZ puts SELECT_INDEX_EXTRA=2. The result returns under request code 9.
     */
    open fun launchSortOptionSelect(
            cursor: NoteCursorList.SortCriteria,
            isLinked: Boolean,
            isFilterByNotebook: Boolean
    ) {
        val intent = Intent(mActivity, SortOptionSelectActivity::class.java)
        val index: Int = when (cursor) {
            NoteCursorList.SortCriteria.BY_DATE_CREATED_19 -> 1
            NoteCursorList.SortCriteria.BY_DATE_UPDATED_19 -> 0
            NoteCursorList.SortCriteria.BY_DATE_CREATED_91 -> 1
            NoteCursorList.SortCriteria.BY_DATE_UPDATED_91 -> 0
            NoteCursorList.SortCriteria.BY_TITLE_AZ -> 2
            NoteCursorList.SortCriteria.BY_NOTEBOOK_AZ -> 3
            NoteCursorList.SortCriteria.BY_NOTE_SIZE -> 4
            else -> 0
        }
        intent.putExtra("SELECT_INDEX_EXTRA", index)
        intent.putExtra("SELECT_IS_LINKED", isLinked)
        intent.putExtra(
                "SELECT_IS_FILTER_BY_NOTEBOOK",
                isFilterByNotebook
        )
        startActivityForResult(intent, 9)
    }

    /**
     * Restarts the 1000 ms minimum from now and replaces any queued dismissal, so only one 5000 ms
     * timeout is ever pending.
     */
    protected open fun scheduleRefreshTimeout() {
        refreshStartTime = System.currentTimeMillis()
        mHandler.removeCallbacks(dismissRefreshRunnable)
        mHandler.postDelayed(dismissRefreshRunnable, 5000L)
    }

    /**
     * Since && binds tighter than ||, the bar shows when showProgress is set, or when a refresh is
     * requested on a non-tablet. Example: a tablet with refreshRequested true and showProgress
     * false hides the bar.
     */
    protected open fun updateProgressBar() {
        mActivity.setSmoothProgressBarVisibility(
                showProgress || refreshRequested && !TabletDetector.isTablet()
        )
    }

    open fun getResultCode(): Int {
        return resultCode
    }

    open fun setResultCode(resultCode: Int) {
        this.resultCode = resultCode
    }

    /**
     * Stores the title and asks the host to rebuild its toolbar, which reads toolbarTitle.
     */
    open fun setToolbarTitle(title: String) {
        this.title = title
        mActivity.refreshToolbar()
    }

    open fun getResultIntent(): Intent? {
        return resultIntent
    }

    /**
     * Shows the migration or unsynced notes banner, or hides the banner when neither applies.
     */
    protected open fun checkStorageMigration() {
        // isMigrationEnabled is false unless a subclass overrides it, so by default any banner is
        // hidden and neither status is checked.
        if (!isMigrationEnabled) {
            hideTopBanner()
            return
        }
        // The migration banner takes precedence: the unsynced-notes banner is checked only when
        // showMigrationBanner returns false.
        if (showMigrationBanner() || showUnsyncedNotesBanner()) {
            return
        }
        hideTopBanner()
    }

    /**
     * show migration banner
     *
     * @return false if there is no banner to show
     */
    protected open fun showMigrationBanner(): Boolean {
        val status = StorageMigrationJob.getMigrationStatus()
        if (status == null) {
            LOG.error("MigrationStatus is null!", null)
            return false
        }
        // Inflates the banner on first use; a view without the stub yields no banner, and the
        // status is not acted on.
        val bannerView = getTopBanner(true) ?: return false
        // Captured once for the check-again buttons below, which recheck with the account that was
        // default when the banner was built.
        val account = Global2.defaultAccount()
        when (status) {
            MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING -> {
                bannerView.reset()
                bannerView.setBackgroundColor(
                        mActivity.resources.getColor(R.color.top_banner_black_color)
                )
                bannerView.setMessage(R.string.calculating)
                bannerView.findViewById<View>(R.id.progress_spinner).visibility = View.VISIBLE
                bannerView.findViewById<View>(R.id.right_side).visibility = View.VISIBLE
                StorageMigrationJob.reportCopyEvent("banner_calculating")
            }
            MigrationStatus.MIGRATION_STATUS_REJECTED -> {
                bannerView.reset()
                bannerView.setBackgroundColor(
                        mActivity.resources.getColor(R.color.top_banner_black_color)
                )
                bannerView.setMessage(R.string.free_up_internal_memory)
                bannerView.setNegativeButton(
                        R.string.learn_more,
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                startActivity(
                                        WebActivity.createUrlIntent(
                                                mActivity,
                                                StorageMigrationJob.getMigrationHelpUri()
                                        )
                                )
                            }
                        }
                )
                bannerView.setPositiveButton(
                        R.string.check_again,
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                StorageMigrationJob.recheckRequiredMemory(account, true)
                            }
                        }
                )
                StorageMigrationJob.reportCopyEvent("banner_rejected")
            }
            // These statuses show a message dialog instead and hide the banner, but still return
            // true, so the unsynced-notes banner is not shown in its place.
            MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY, MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY, MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY -> {
                MessageManager.getInstance().showMessage(
                        mActivity,
                        getAccount(),
                        MessageCard2.CardId.STORAGE_MIGRATION_DIALOG,
                        MessageCardPolicy.MessageTrigger.OTHER
                )
                hideTopBanner()
            }
            MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS -> {
                bannerView.reset()
                bannerView.setMessage(R.string.update_complete)
                bannerView.setLargeButton(R.string.ok, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Moves to DONE only if the status still equals the one the banner was
                        // built for, so a change made meanwhile is not overwritten.
                        StorageMigrationJob.compareAndSetMigrationStatus(
                                status,
                                MigrationStatus.MIGRATION_STATUS_DONE
                        )
                        bannerView.setHidden(true)
                    }
                })
                StorageMigrationJob.reportCopyEvent("banner_success")
            }
            MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS -> {
                bannerView.reset()
                bannerView.setMessage(R.string.failed_move_trying_to_resync)
                // Starts a sync on every call that sees this status, including each onResume and
                // each status change.
                StorageMigrationJob.startSyncAsync()
                StorageMigrationJob.reportCopyEvent("banner_resyncing")
            }
            MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY -> {
                bannerView.reset()
                bannerView.setBackgroundColor(
                        mActivity.resources.getColor(R.color.top_banner_black_color)
                )
                bannerView.setMessage(R.string.sync_dirty_notes_to_enable_move)
                bannerView.setNegativeButton(
                        R.string.learn_more,
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                startActivity(
                                        WebActivity.createUrlIntent(
                                                mActivity,
                                                StorageMigrationJob.getMigrationHelpUri()
                                        )
                                )
                            }
                        }
                )
                bannerView.setPositiveButton(
                        R.string.check_again,
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                StorageMigrationJob.recheckRequiredMemory(account, true)
                            }
                        }
                )
                StorageMigrationJob.reportCopyEvent("banner_dirty")
            }
            else -> return false
        }
        return true
    }

    /**
     * Read by setToolbar and configureSupportToolbar; subclasses may override it to compute the
     * title.
     */
    open val toolbarTitle: String?
        get() = title

    /**
     * Shown only when the account's unsynced-notes info is enabled and its state equals 1;
     * otherwise returns false and leaves the banner to the caller.
     */
    protected open fun showUnsyncedNotesBanner(): Boolean {
        val bannerView = getTopBanner(true) ?: return false
        if (account.info().unsyncedNotesInfo().isEnabled() &&
                        account.info().unsyncedNotesInfo().getState() == 1
                ) {
            bannerView.reset()
            bannerView.setBackgroundColor(
                    mActivity.resources.getColor(R.color.top_banner_pink_color)
            )
            bannerView.setMessage(R.string.banner_unsynced_notes)
            bannerView.setTextColor(
                    mActivity.resources.getColor(R.color.top_banner_pinktext_color)
            )
            bannerView.findViewById<View>(R.id.left_icon).visibility = View.VISIBLE
            bannerView.setNormalButton(
                    R.string.learn_more,
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            startActivity(
                                    WebActivity.createUrlIntent(
                                            mActivity,
                                            SyncService.getUnsyncedNotesGuideUri()
                                    )
                            )
                        }
                    }
            )
            return true
        }
        return false
    }

    /**
     * With create false this only returns a banner already inflated. With create true, the
     * ViewStub is inflated once and cached. The parent is assumed to be a RelativeLayout when
     * adding the 20 dp bottom margin for NewNoteFragment.
     */
    protected open fun getTopBanner(create: Boolean): TopStaticBannerView? {
        if (topBanner == null && create) {
            val view: View = getView() ?: return null
            val stub: View = view.findViewById<View>(R.id.top_banner) ?: return null
            val inflated = (stub as ViewStub).inflate() as TopStaticBannerView?
            topBanner = inflated
            if (inflated != null && this is NewNoteFragment<*>) {
                val layoutParams = inflated.layoutParams as RelativeLayout.LayoutParams
                layoutParams.bottomMargin = NetworkUtils.dpToPx(20.0f)
                topBanner!!.layoutParams = layoutParams
            }
        }
        return topBanner
    }

    /**
     * Delegates with -1 as the request code.
     */
    open fun launchIntent(launchIntent: Intent?) {
        launchIntentForResult(launchIntent, -1)
    }

    open fun launchIntentForResult(launchIntent: Intent?, requestCode: Int) {
        routeFragmentAction(this, launchIntent, requestCode, null)
    }

    /**
     * Every launch from this fragment goes to the host's handleFragmentAction, which decides how
     * to show the intent.
     */
    open fun routeFragmentAction(
            fragment: Fragment?,
            launchIntent: Intent?,
            requestCode: Int,
            bundle: Bundle?
    ) {
        mActivity.handleFragmentAction(fragment, launchIntent, requestCode, bundle)
    }

    /**
     * Stores an override intent and re-checks the storage migration banner.
     *
     * @param newIntent override intent
     * @return always false
     */
    open fun setOverrideIntentAndCheck(newIntent: Intent?): Boolean {
        overrideIntent = newIntent
        // Posted to mHandler, so the banner check runs after the current call returns rather than
        // inside it.
        mHandler.post(object : Runnable {
            override fun run() {
                checkStorageMigration()
            }
        })
        return false
    }

    /**
     * Opens NewNoteActivity with an explicit intent that carries no extras.
     */
    open fun startNewNote() {
        val intent = Intent()
        intent.setClass(mActivity, NewNoteActivity::class.java)
        startActivity(intent)
    }

    /**
     * Dismisses pull to refresh and shows the message as a toast when one is given.
     */
    protected open fun finishRefreshWithMessage(message: String?) {
        // The toast shows only when an indicator was running. refreshRequested and the progress
        // bar are reset either way, even when dismissPullRefresh deferred the dismissal.
        if (pullRefreshing) {
            dismissPullRefresh()
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showText(message, Toast.LENGTH_SHORT)
            }
        }
        refreshRequested = false
        updateProgressBar()
    }

    /**
     * CLEAR_TOP reuses an existing SearchActivity in the task; it passes context -1 and an
     * explicitly null query.
     */
    protected open fun startSearch() {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.setClass(mActivity, SearchActivity::class.java)
        intent.putExtra("SEARCH_CONTEXT", -1)
        intent.putExtra("SEARCH_CONTEXT_QUERY", null as String?)
        this.startActivity(intent)
    }

    open fun onSearchModeChanged(bSearchMode: Boolean) {}

    /**
     * Hides the bar regardless of showProgress or refreshRequested; a later updateProgressBar can
     * show it again.
     */
    protected open fun hideProgressBar() {
        mActivity.setSmoothProgressBarVisibility(false)
    }

    /**
     * Passes false, so hiding never inflates a banner that does not exist yet.
     */
    protected open fun hideTopBanner() {
        getTopBanner(false)?.setHidden(true)
    }

    /**
     * End target of the refresh indicator, used only when positive.
     */
    open fun getPullRefreshOffset(): Int {
        return 0
    }

    /**
     * The listener can be any object, not only this fragment; passing a null layout clears the
     * stored one.
     */
    protected open fun setupSwipeRefresh(
            swipeRefreshLayout: SwipeRefreshLayout?,
            onRefreshListener: SwipeRefreshLayout.OnRefreshListener?
    ) {
        this.swipeRefreshLayout = swipeRefreshLayout
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener)
            this.swipeRefreshLayout!!.setColorSchemeResources(R.color.pull_to_refresh)
        }
    }

    /**
     * Checks mActivity first, so it returns false before attachment.
     */
    open fun isActionModeActive(): Boolean {
        return mActivity != null && mActivity.isActionModeStarted()
    }

    /**
     * Compares by identity, which tells the toolbar's own menu apart from the activity options
     * menu passed to the same callbacks.
     */
    protected open fun isToolbarMenu(menu: Menu?): Boolean {
        return menu != null && getToolbar() != null && getToolbar()!!.menu === menu
    }

    /**
     * Since && binds tighter than ||, SYNC_DONE always matches, and SYNC_ERROR matches only when
     * the source extra equals SRC_HANDLE_SYNC_ERROR.
     */
    protected open fun isSyncBroadcast(intent: Intent): Boolean {
        return "com.obnevio.action.SYNC_DONE" == intent.action ||
                "com.obnevio.action.SYNC_ERROR" == intent.action &&
                "SRC_HANDLE_SYNC_ERROR" == intent.getStringExtra("source")
    }

    /**
     * Shows or dismisses the refresh indicator; a running pull is shown again only when forced.
     */
    open fun setRefreshing(refreshing: Boolean, force: Boolean) {
        if (!refreshing) {
            finishRefreshWithMessage(null)
            return
        }
        // A forced call while running sets the indicator again and restarts the 1000 ms minimum
        // and the timeout from now.
        if (pullRefreshing && !force) {
            return
        }
        pullRefreshing = true
        swipeRefreshLayout?.isRefreshing = true
        scheduleRefreshTimeout()
    }

    /**
     * Does nothing until setupSwipeRefresh has supplied a layout.
     */
    open fun setRefreshDisabled(disabled: Boolean) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.isEnabled = !disabled
        }
    }

    /**
     * Wrapper for mActivity.finish which is intercepted by setting a FinishInterceptor.
     */
    open fun finishOrIntercept() {
        // The activity is finished unless an interceptor is set and returns true.
        if (finishInterceptor == null || !finishInterceptor!!.intercept(this)) {
            mActivity.finish()
        }
    }

    /**
     * Does not finish the activity itself; it tells the host with an ACTION_FRAGMENT_FINISHED
     * action, and the host decides.
     */
    override fun finishActivity() {
        val fragmentIntent = Intent("ACTION_FRAGMENT_FINISHED")
        mActivity.handleFragmentAction(this, fragmentIntent)
    }

    /**
     * Returns the toolbar set through setToolbar.
     *
     * @return toolbar
     */
    override fun getToolbar(): Toolbar? {
        return toolbar
    }

    /**
     * False only for NoteViewFragment and its subclasses.
     */
    @Deprecated("Deprecated")
    override fun shouldToolbarCastShadow(): Boolean {
        return this !is NoteViewFragment
    }

    /**
     * Zero means no menu; configureSupportToolbar and onCreateOptionsMenu inflate only positive
     * ids.
     */
    @MenuRes
    open fun getToolbarMenuRes(): Int = 0

    /**
     * A non-null view is moved into the toolbar, right-aligned, by configureSupportToolbar.
     */
    @Deprecated("Deprecated")
    open fun getToolbarPrimaryView(): View? {
        return null
    }

    /**
     * A non-null view is added to the toolbar in place of the text title, which is then set to
     * empty.
     */
    @Deprecated("Deprecated")
    open fun getToolbarContentView(): View? {
        return null
    }

    /**
     * Decides in onStart whether preferenceListener is registered on the account info.
     */
    protected open val isBusinessSearchFeature: Boolean
        get() = this is NoteViewFragment

    /**
     * Overridden to true by fragments that should show storage banners in checkStorageMigration.
     */
    protected open val isMigrationEnabled: Boolean
        get() = false

    /**
     * Returns an empty string unless a subclass overrides it.
     */
    open fun getDefaultTitle(): String {
        return ""
    }

    open fun isMessageThreadList(): Boolean = this is MessageThreadListFragment

    open fun isTagsList(): Boolean = this is TagsListFragment

    // Only builds the manual sync options
    protected open fun startManualSync() {
        // Uses the application context and options built without an account, unlike
        // startManualSyncWithAccount.
        SyncService.startSync(Evernote.getAppContext(), SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync")
    }

    // Starts a manual sync of the current account
    protected open fun startManualSyncWithAccount() {
        SyncService.startSync(Evernote.getAppContext(), SyncService.SyncOptions(getAccount(), false, SyncService.SyncType.MANUAL, false), "manual sync")
    }

    /**
     * Starts an account sync, then restarts the refresh timeout and the 1000 ms minimum.
     */
    open fun startRefresh() {
        startManualSyncWithAccount()
        scheduleRefreshTimeout()
    }

    /**
     * Shows the pull to refresh indicator and schedules its dismissal.
     */
    protected open fun startPullRefresh() {
        // Without a swipe layout a sync is started and no indicator or timeout is
        // scheduled, so refreshRequested stays true until finishRefreshWithMessage clears it.
        refreshRequested = true
        if (swipeRefreshLayout == null) {
            startManualSync()
        } else {
            // The end target is applied only for a positive offset, so the default of 0 keeps the
            // layout's own position.
            if (getPullRefreshOffset() > 0) {
                swipeRefreshLayout!!.setProgressViewEndTarget(true, getPullRefreshOffset())
            }
            pullRefreshing = true
            // Posted to the layout, so the indicator, the sync and the timeout start together on
            // the UI thread after the current message.
            swipeRefreshLayout!!.post(object : Runnable {
                override fun run() {
                    swipeRefreshLayout!!.isRefreshing = true
                    startManualSync()
                    scheduleRefreshTimeout()
                }
            })
        }
    }

    /**
     * Unlike setToolbarTitle this does not refresh the toolbar; the new title appears at the next
     * configureSupportToolbar.
     */
    protected open fun setTitleText(titleText: String) {
        title = titleText
    }

    /**
     * Returning false means the fragment did not handle the intent.
     */
    open fun handleExternalIntent(context: Context?, intent: Intent?): Boolean {
        return false
    }

    /**
     * False lets the default back handling proceed.
     */
    open fun shouldInterceptBack(): Boolean {
        return false
    }

    /**
     * False marks the key event as not consumed by this fragment.
     */
    open fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * False marks the touch event as not consumed by this fragment.
     */
    open fun handleTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * Called from onActiveAccountChanged.
     */
    open fun onAccountUpdated() {
        // default implementation does nothing
    }

    /**
     * Called by dismissPullRefresh after the indicator state is cleared.
     */
    open fun onRefreshDismissed() {}

    protected open fun refreshContent() {}

    /** A refresh of the content was asked for (subclasses reload their list or note). */
    protected open fun onRefreshRequested() {}

    /** The storage state changed (DrawerAbstractActivity tells the visible fragment). */
    protected open fun onStorageStateChanged() {}

    /**
     * Receives account preference changes only while attached and only for fragments that
     * registered in onStart.
     */
    protected open fun onPreferenceChanged(preferences: SharedPreferences, key: String?) {}

    /**
     * Swipe gesture callback; it is ignored while a refresh runs, otherwise it marks both flags
     * and starts an account sync with a fresh timeout.
     */
    override fun onRefresh() {
        if (pullRefreshing) {
            return
        }
        refreshRequested = true
        pullRefreshing = true
        startRefresh()
        scheduleRefreshTimeout()
    }

    open fun onPullRefreshChanged(pullToRefresh: Boolean) {}

    /**
     * Forwards every account change to onAccountUpdated, whatever the account.
     */
    override fun onActiveAccountChanged(account: Account) {
        onAccountUpdated()
    }

    /**
     * The subclass first configures the host's sync filter, and then the same filter is handed
     * back to the host. When detached, both receive null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = getHostActivity() as EvernoteFragmentActivity?
        var syncIntentFilter: IntentFilter? = null
        if (isAttachedToActivity()) {
            syncIntentFilter = mActivity.mSyncIntent
        }
        configureSyncFilterIntentFilter(syncIntentFilter)
        applySyncIntentFilter(syncIntentFilter)
        setHasOptionsMenu(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            // Only when attached, with an export pending and an OK result: the explanation type in
            // the returned intent decides whether the export is enqueued. Other request codes go
            // to the superclass.
            8290 -> if (mActivity != null && pendingStorageIntent != null && resultCode == Activity.RESULT_OK) {
                val explanationType =
                        intent!!.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.ExplanationType?
                if (explanationType == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED ||
                        explanationType == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED
                ) {
                    EvernoteJobIntentService.enqueue(EvernoteService::class.java, pendingStorageIntent!!)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Caches the host early, so mActivity is set before onCreate.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        mActivity = getHostActivity() as EvernoteFragmentActivity?
    }

    /**
     * Subclasses call super to keep the 10 ms pulse on views with haptic feedback enabled.
     */
    override fun onClick(v: View) {
        if (v.isHapticFeedbackEnabled) {
            vibrator!!.vibrate(10L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = getHostActivity() as EvernoteFragmentActivity?
        if (savedInstanceState != null) {
            // Any non-empty saved state is kept for the tutorial restore in onStart; the pending
            // export is restored in the same pass.
            if (!savedInstanceState.isEmpty) pendingTutorialState = savedInstanceState
            pendingStorageIntent = savedInstanceState.getParcelable<Intent>("SI_EXPORTED_RESOURCES")
        }
        vibrator = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    }

    override fun onCreateContextMenu(
            menu: ContextMenu,
            view: View,
            menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // Records this fragment as the context menu owner; onDestroy clears it if it still points
        // here.
        mActivity.showingContextMenu(this)
        super.onCreateContextMenu(menu, view, menuInfo)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only the toolbar's own menu is inflated here; a missing resource is rethrown as an
        // InflateException in non-public builds and ignored in public ones.
        if (isToolbarMenu(menu)) {
            val resId = getToolbarMenuRes()
            if (resId > 0) {
                try {
                    inflater.inflate(resId, menu)
                } catch (ex: Resources.NotFoundException) {
                    if (!Global2.features().isPublicBuild()) {
                        throw InflateException("Error inflating option menu", ex)
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        LOG.debug("${this.javaClass.simpleName}.onCreateView()", null)
        // Clears the exit flag so that autoOpenSkittle runs again for the new view.
        mbIsExited = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        // Makes any pending autoOpenSkittle attempt abort.
        mbIsExited = true
        if (mActivity != null && mActivity.mContextMenuFragment === this) {
            mActivity.mContextMenuFragment = null
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Stops swipe gestures on the old view; the banner reference is cleared after super so the
        // next view inflates its own.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.isEnabled = false
        }
        super.onDestroyView()
        topBanner = null
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Routes toolbar item clicks through the same handler as options menu items.
        return onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Marks the fragment as started but not resumed.
        lifecycleState = 1
    }

    protected open fun onPrepareToolbarMenu(menu: Menu?) {}

    /**
     * Final, so subclasses customise the toolbar menu through onPrepareToolbarMenu;
     * configureSupportToolbar also calls this with the toolbar's menu.
     */
    final override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        if (isToolbarMenu(menu)) {
            onPrepareToolbarMenu(menu)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            perms: Array<String>,
            grantResults: IntArray
    ) {
        // The request code is not checked: any result is read as a storage result while an export
        // is pending. GRANTED enqueues it, while EXPLAIN and DENIED open the explanation screen,
        // whose result returns through onActivityResult.
        if (mActivity != null && pendingStorageIntent != null) {
            when (PermissionManager.get().resultFor(Permission.STORAGE, perms, grantResults)) {
                PermissionStatus.GRANTED -> EvernoteJobIntentService.enqueue(EvernoteService::class.java, pendingStorageIntent!!)
                PermissionStatus.EXPLAIN -> PermissionExplanationActivity.launch(
                        this,
                        PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED
                )
                PermissionStatus.DENIED -> PermissionExplanationActivity.launch(
                        this,
                        PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED
                )
                else -> {}
            }
        }
        super.onRequestPermissionsResult(requestCode, perms, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Rechecks the banner on every resume, since the status may have changed while the
        // fragment was paused.
        lifecycleState = 2
        checkStorageMigration()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (this is Tutorial.TutorialHandler) {
            TutorialManager.INSTANCE.saveInstanceIfNeeded(this, outState)
        }
        // Saves the pending export, or null, so a permission flow survives recreation.
        outState.putParcelable("SI_EXPORTED_RESOURCES", pendingStorageIntent)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Marks the fragment as started but not resumed.
        lifecycleState = 1
        if (this is Tutorial.TutorialHandler) {
            val savedState = pendingTutorialState
            if (savedState != null) {
                // Restores the saved tutorial state once, before the handler is marked as started.
                TutorialManager.INSTANCE.restoreSavedInstanceIfNeeded(account, this, savedState)
                pendingTutorialState = null
            }
            TutorialManager.INSTANCE.tutorialHandlerStarted(this)
        } else {
            if (TutorialManager.DEBUG) {
                LOG.warn(
                        "onStart - EvernoteFragment is not instance of TutorialHandler", null
                )
            }
        }
        // Rebuilds the toolbar, and refreshToolbarMenu at the end of onStart rebuilds it again
        // after the listeners are in place.
        onAppBackground()
        StorageMigrationJob.addListener(storageStateListener)
        // The listener is registered only for logged in accounts on business search fragments, and
        // onStop unregisters it whenever it was registered here.
        if (isBusinessSearchFeature && account.isLoggedIn) {
            account.info().registerListener(preferenceListener)
            preferenceListenerRegistered = true
        }
        refreshToolbarMenu()
    }

    override fun onStop() {
        super.onStop()
        // Undoes onStart in the same order: the tutorial handler, the migration listener, then the
        // preference listener if it was registered.
        lifecycleState = 0
        if (this is Tutorial.TutorialHandler) {
            TutorialManager.INSTANCE.tutorialHandlerStopped(this)
        }
        StorageMigrationJob.removeListener(storageStateListener)
        if (preferenceListenerRegistered) {
            account.info().removeListener(preferenceListener)
            preferenceListenerRegistered = false
        }
    }

    /**
     * Catches the onViewCreated event on fragment, must be called by subclasses as super.onViewCreated(view, savedInstanceState) !
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mbIsExited = false
        mActivity.onFragmentViewCreated(parentFragmentManager, this, view, savedInstanceState)
    }

    /**
     * Rebuilds the toolbar and installs it as the support action bar.
     */
    open fun refreshToolbarMenu() {
        configureToolbar(true)
    }

    /**
     * Delegates as a non-quick-search bar, so the item click listener is installed.
     */
    protected open fun configureToolbar(setAsSupportToolbar: Boolean) {
        configureSupportToolbar(setAsSupportToolbar, false)
    }

    @SuppressLint("RtlHardcoded")
    protected open fun configureSupportToolbar(setAsSupportToolbar: Boolean, isQuickSearchBar: Boolean) {
        val toolbar = getToolbar() ?: return

        // The tag holds the menu id last inflated, so the menu is cleared and inflated again only
        // when the id changes. Example: tag 0 and id 0 leave the menu alone.
        val menuResId = getToolbarMenuRes()
        if (menuResId != (toolbar.getTag(R.id.toolbar_options_menu) as Int? ?: 0)) {
            toolbar.menu?.clear()
            if (menuResId > 0) {
                toolbar.inflateMenu(menuResId)
            }
            toolbar.setTag(R.id.toolbar_options_menu, menuResId)
        }

        // For a quick search bar the items are prepared, but click handling is left to the caller.
        if (menuResId > 0) {
            onPrepareOptionsMenu(toolbar.menu)
            if (!isQuickSearchBar) {
                toolbar.setOnMenuItemClickListener(this)
            }
        }
        val toolbarTitleView: View? = getToolbarContentView()
        if (toolbarTitleView != null) {
            if (toolbarTitleView.parent !== toolbar) {
                ViewUtils.removeFromParentAndGetIndex(toolbarTitleView)
                toolbar.addView(toolbarTitleView)
            }
            toolbar.title = ""
        } else if (!TextUtils.equals(toolbar.title, toolbarTitle)) {
            toolbar.title = toolbarTitle
        }

        val actionBar: ActionBar? = mActivity.supportActionBar
        val activity = mActivity
        // The starting value is false on MainActivity and NotebookActivity. In a SearchActivity
        // opened from main it is true only while RefineSearchFragment is current; everywhere else
        // it is true.
        var showBackButton = activity !is MainActivity
        if (activity is NotebookActivity) {
            showBackButton = false
        }
        if (activity is SearchActivity && activity.fromMainActivity) {
            showBackButton = activity.currentFragment is RefineSearchFragment
        }
        if (actionBar != null) {
            var showBack = false
            // With an action bar, the back button is also suppressed while this fragment is shown
            // in landscape on a tablet main screen, or on a large-screen main activity in
            // landscape.
            if (TabletDetector.isTablet() && activity is TabletMainActivity) {
                if (!activity.isFragmentShownInLandscape(this)) {
                    showBack = showBackButton
                }
            } else if (activity is MainActivity) {
                val largeScreen = TabletDetector.isTablet() || TabletDetector.isLargeScreen()
                if (!(largeScreen && activity.isLandscape())) {
                    showBack = showBackButton
                }
            } else {
                showBack = showBackButton
            }

            val customActionView: View? = getToolbarPrimaryView()
            if (customActionView != null && customActionView.parent !== toolbar) {
                ViewUtils.removeFromParentAndGetIndex(customActionView)
                toolbar.addView(customActionView, Toolbar.LayoutParams(Gravity.RIGHT))
            }
            showBackButton = showBack
        }
        // Installs this toolbar as the host's support action bar before the home and up flags are
        // applied to it.
        if (setAsSupportToolbar) {
            LOG.debug("%%%%%%%% setAsSupportToolbarRoutine():${this.javaClass.simpleName} $showBackButton", null)
            mActivity.setSupportActionBar(toolbar)

            val supportActionBar: ActionBar? = mActivity.supportActionBar
            supportActionBar!!.setDisplayShowHomeEnabled(showBackButton)
            supportActionBar.setDisplayHomeAsUpEnabled(showBackButton.not())
            supportActionBar.setDisplayHomeAsUpEnabled(showBackButton)

            val currentActivity = mActivity
            // On the tablet main screen, navigation clicks go to
            // EvernoteFragmentHomeClickListener, and the host refreshes the toolbar only if it is
            // the active one.
            if (currentActivity is TabletMainActivity) {
                toolbar.setNavigationOnClickListener(EvernoteFragmentHomeClickListener(this))
                if (currentActivity.getActiveToolbar() === toolbar) {
                    currentActivity.refreshActiveToolbar(toolbar)
                }
            }
        }
    }

    /**
     * Called from onActivityCreated with the host's sync filter, or null when detached.
     */
    open fun configureSyncFilterIntentFilter(syncIntentFilter: IntentFilter?) {}

    /**
     * Called from onStart; by default it only rebuilds the toolbar.
     */
    open fun onAppBackground() {
        refreshToolbarMenu()
    }

    protected open fun configureSyncFilter(intentFilter: IntentFilter) {
        addSyncActions(intentFilter)
    }

    /**
     * Adds the two actions that isSyncBroadcast recognises.
     */
    open fun addSyncActions(intentFilter: IntentFilter) {
        intentFilter.addAction("com.obnevio.action.SYNC_DONE")
        intentFilter.addAction("com.obnevio.action.SYNC_ERROR")
    }

    /**
     * Passing null removes the interceptor.
     */
    open fun setFinishInterceptor(finishInterceptor: FinishInterceptor?) {
        this.finishInterceptor = finishInterceptor
    }

    open fun setForceProgress(bForce: Boolean) {
        // Forcing is ignored without window focus. Example: setForceProgress(true) on an unfocused
        // window stores false, and the bar then depends on refreshRequested alone.
        showProgress = if (!mActivity.hasWindowFocus()) false else bForce
        updateProgressBar()
    }

    /**
     * The first attempt runs 200 ms later and allows one retry.
     */
    protected open fun scheduleAutoOpenSkittle(skittleProvider: SkittleProvider) {
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                autoOpenSkittle(true, skittleProvider)
            }
        }, 200L)
    }

    /**
     * Both values are replaced together; a null intent is stored as is.
     */
    protected open fun setResultData(inResultCode: Int, inResultIntent: Intent?) {
        resultCode = inResultCode
        resultIntent = inResultIntent
    }

    open fun onSkittleShown(skittle: Skittle) {}

    /**
     * At most two attempts: if the provider returns null or open throws, one retry runs 500 ms
     * later without a further retry. Both attempts stop once mbIsExited is set.
     */
    protected open fun autoOpenSkittle(
            allowRetry: Boolean,
            skittleProvider: SkittleProvider
    ) {
        if (mbIsExited) {
            LOG.warn("autoOpenSkittle - mbIsExited is true; aborting", null)
            return
        }
        val skittle = skittleProvider.getSkittle()
        if (skittle != null) {
            try {
                LOG.debug("autoOpenSkittle - auto-opening skittle", null)
                skittle.open(true)
                return
            } catch (e: Exception) {
                LOG.error("autoOpenSkittle - exception thrown: ", e)
            }
        }
        if (!allowRetry) {
            LOG.warn("autoOpenSkittle - unable to open skittle even after retrying", null)
            return
        }
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                autoOpenSkittle(false, skittleProvider)
            }
        }, 500L)
    }

    /**
     * Supplies the skittle that autoOpenSkittle opens.
     */
    interface SkittleProvider {
        /**
         * May return null when no skittle is available yet, which leads autoOpenSkittle to retry.
         */
        fun getSkittle(): Skittle?
    }

    /** Runs the wrapped work only while the fragment is still attached to its activity. */
    class SafeRunnable(private val fragment: EvernoteFragment, private val runnable: Runnable) : Runnable {
        override fun run() {
            if (fragment.isAttachedToActivity()) {
                runnable.run()
            }
        }
    }

    /**
     * Return true to keep the activity open; false lets finishOrIntercept finish it.
     */
    interface FinishInterceptor {
        fun intercept(evernoteFragment: EvernoteFragment): Boolean
    }

    companion object {
        /**
         * Shared logger for this class and its subclasses.
         */
        @JvmField
        val LOG: Logger2 = Logger2.create(EvernoteFragment::class.java)
    }
}
