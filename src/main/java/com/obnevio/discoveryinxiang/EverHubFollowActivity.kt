/*
 * Shows one page of a follow list and drives its refresh, empty, error and loading states, with
 * the kind of list chosen by an integer page type from 1 to 4. Callers launch it through start or
 * startWithShareInfo in the companion, which pack the page type, user ids and share data into
 * intent extras that onCreate reads back into fields. onCreate then calls loadFollowList, which
 * sends a paged request and hands this activity to an EverHubFollowCallback. The companion's
 * onFollowListLoaded, onFollowListError and setter functions take the activity as a parameter and
 * are the way code holding it updates its private state. The requestInFlight flag keeps a second
 * request from starting while one is outstanding, and pageBreak carries the paging cursor from one
 * response into the next request.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.IntRange
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evernote.Evernote
import com.evernote.share.ShareDialogFragment
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global2
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo
import com.obnevio.discoveryinxiang.net.EverHubFollowApi
import com.obnevio.discoveryinxiang.util.BitmapCapture
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.oldEverTask.R

import httpclient.HttpClient

/**
 * Also acts as a ShareDialogFragment.BitmapSource, supplying the share bitmap through getBitmap3.
 */
open class EverHubFollowActivity : EvernoteActivity(), ShareDialogFragment.BitmapSource {
    /**
     * One of the PAGE_TYPE_* values; it stays 1 when the launch intent has no page type.
     */
    private var pageType = PAGE_TYPE_FOLLOW_SELF

    /**
     * Inflated from empty_state_view_stub on the first empty result and reused on every later
     * call.
     */
    private var emptyStateView: View? = null
    private var encryptedUserId: String? = null

    private var userId: String? = null
    private var shareInfo: ShareInfo? = null
    private var shareUserInfo: EverHubShareUserInfo? = null
    /**
     * Paging cursor from the last non-empty response; while it is null, loadFollowList sends no
     * cursor and so asks for the first page.
     */
    private var pageBreak: String? = null

    /**
     * Picks the logged event and is sent with the follow-button request; it changes only through
     * setFollowing.
     */
    private var following = false
    /**
     * Set when a request is sent; in this file it is cleared only through setRequestInFlight, and
     * until then loadFollowList sends nothing new.
     */
    private var requestInFlight = false

    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * On show, reuses the inflated view or inflates the stub once. An inflated ViewStub leaves the
     * view hierarchy, so the null check on its id also keeps it from being inflated twice. The
     * list is hidden whenever the empty view shows, and the reverse.
     */
    private fun showEmptyState(show: Boolean) {
        if (show) {
            emptyStateView?.let { setViewVisible(it, true) } ?: run {
                if (findViewById<ViewStub>(R.id.empty_state_view_stub) != null) {
                    findViewById<ViewStub>(R.id.empty_state_view_stub)?.let { stub ->
                        stub.layoutResource = R.layout.empty_ever_hub_follow
                        emptyStateView = stub.inflate()
                        findViewById<TextView>(R.id.tv_msg)?.let {
                            // The message depends on the page type; for example, type 3 gives
                            // none_mine_follow, and any type outside 1 to 4 falls back to
                            // R.string.empty.
                            val strRes = when (pageType) {
                                PAGE_TYPE_FOLLOW_SELF -> R.string.none_follow_me
                                PAGE_TYPE_FOLLOW_OTHERS -> R.string.none_follow_other
                                PAGE_TYPE_OTHERS_FOLLOW -> R.string.none_others_follow
                                PAGE_TYPE_MINE_FOLLOW -> R.string.none_mine_follow
                                else -> R.string.empty
                            }
                            it.text = getString(strRes)
                        }

                        // Invite label: type 1 shows share_self only when share info was passed
                        // in, type 2 always shows follow_none, and every other type gets null,
                        // which hides the invite button.
                        val strRes = when (pageType) {
                            PAGE_TYPE_FOLLOW_SELF -> {
                                shareInfo?.let {
                                    getString(R.string.share_self)
                                }
                            }
                            PAGE_TYPE_FOLLOW_OTHERS -> {
                                getString(R.string.follow_none)
                            }
                            else -> null
                        }

                        if (strRes == null) {
                            findViewById<FrameLayout>(R.id.fr_invite)?.let {
                                setViewVisible(it, false)
                            }
                        } else {
                            findViewById<FrameLayout>(R.id.fr_invite)?.let {
                                setViewVisible(it, true)
                                val listener = when (pageType) {
                                    PAGE_TYPE_FOLLOW_SELF -> {
                                        FollowClickListener(this@EverHubFollowActivity)
                                    }
                                    PAGE_TYPE_FOLLOW_OTHERS -> {
                                        EverHubFollowRetryListener(this@EverHubFollowActivity)
                                    }
                                    else -> {null}
                                }
                                it.setOnClickListener(listener)
                            }

                            findViewById<TextView>(R.id.tv_invite)?.text = strRes
                        }
                    }
                }
            }
        } else {
            emptyStateView?.let {
                setViewVisible(it, false)
            }
        }
        setViewVisible(findViewById(R.id.rv_follow), !show)
    }

    /**
     * The error group and the swipe container are always shown opposite to each other, so the list
     * cannot be pulled while the error is up.
     */
    private fun showErrorState(show: Boolean) {
        findViewById<Group>(R.id.error_layout)?.let { setViewVisible(it, show) }

        setViewVisible(findViewById(R.id.pull_to_refresh_container), !show)
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take no space. It writes visibility only
     * when the value changes, and a null view is ignored.
     */
    private fun setViewVisible(view: View?, visible: Boolean) {
        val toVisible = if (visible) View.VISIBLE else View.GONE
        if (view?.visibility != toVisible) {
            view?.visibility = toVisible
        }
    }

    /**
     * Stopping only writes when the spinner is running, so repeated stop calls have no effect.
     */
    private fun setRefreshing(refreshing: Boolean) {
        val pullToRefresh = findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
        if (refreshing) {
            pullToRefresh.isRefreshing = true
        } else if (pullToRefresh.isRefreshing) {
            pullToRefresh.isRefreshing = false
        }
    }

    private fun prefetchNextPage() {
        if (pageBreak?.isNotEmpty() == true) {
            val rv = findViewById<RecyclerView>(R.id.rv_follow)
            rv.postDelayed({

            }, 50)
        }
    }

    /**
     * The offline check comes first: with no network the error state shows and no request is made.
     * Otherwise the spinner starts even when a request is already in flight, and the early return
     * that follows keeps it to one outstanding request.
     */
    private fun loadFollowList() {
        if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            showErrorState(true)
            return
        }
        showErrorState(false)
        setRefreshing(true)
        if (requestInFlight) return
        requestInFlight = true

        val params = HttpClient.getInstance().newRequest()
        params.url(Global2.accountManager().account.info().serviceUrl + "/third/discovery/client/restful/public/blog-user/follower")
        params.addHeader("auth", Global2.accountManager().account.authToken)
        params.addParam("pagination.pageSize", SIZE.toString())
        // isReversed is 1 for page types 3 and 4 and 0 for types 1 and 2.
        params.addParam("isReversed", (if (pageType == PAGE_TYPE_OTHERS_FOLLOW || pageType == PAGE_TYPE_MINE_FOLLOW) 1 else 0).toString())

        // The cursor is added only when an earlier response supplied one.
        pageBreak?.let { pageBreak ->
            params.addParam("pagination.pageBreak", pageBreak)
        }
        // Only types 2 and 4 send encryptedUserId; start refuses to launch those types without it.
        if (isOtherUserPage(pageType)) {
            params.addParam("encryptedUserId", encryptedUserId)
        }

        params.execute(EverHubFollowCallback(this))
    }

    /**
     * Page types 1 to 4 are the only ones with their own titles and messages.
     */
    companion object FollowListLauncher {
        private const val PAGE_TYPE_FOLLOW_SELF = 1
        private const val PAGE_TYPE_FOLLOW_OTHERS = 2
        private const val PAGE_TYPE_MINE_FOLLOW = 3
        private const val PAGE_TYPE_OTHERS_FOLLOW = 4
        private const val EXTRA_PAGE_TYPE = "page_type"
        private const val EXTRA_USER_ID = "user_id"
        private const val EXTRA_ENCRYPTED_USER_ID = "encrypt_user_id"
        private const val EXTRA_SHARE_INFO = "share_info"
        private const val EXTRA_SHARE_USER_MODEL = "share_user_model"
        private const val SIZE = 20
        /**
         * Stops the spinner first. A null or empty follower list shows the empty view and leaves
         * pageBreak unchanged. Otherwise the empty view is hidden and the response cursor is
         * stored, and a missing pagination object sets pageBreak to null.
         */
        fun onFollowListLoaded(activity: EverHubFollowActivity, data: EverHubFollowListResponse) {
            activity.setRefreshing(false)
            if (data.follower.isNullOrEmpty()) {
                activity.showEmptyState(true)
                return
            }
            activity.showEmptyState(false)
            activity.pageBreak = data.pagination?.pageBreak
            activity.prefetchNextPage()
        }

        /**
         * True only for types 2 and 4, the types that send encryptedUserId and are logged as
         * "other".
         */
        fun isOtherUserPage(type: Int) = type == PAGE_TYPE_OTHERS_FOLLOW || type == PAGE_TYPE_FOLLOW_OTHERS

        /**
         * Stops the spinner and swaps the list container for the error group.
         */
        fun onFollowListError(activity: EverHubFollowActivity) {
            activity.setRefreshing(false)
            activity.showErrorState(true)
        }

        fun setProgressVisible(activity: EverHubFollowActivity, progress: Boolean) {
            activity.showLoading(progress)
        }

        fun setRequestInFlight(activity: EverHubFollowActivity, r: Boolean) {
            activity.requestInFlight = r
        }

        fun setFollowing(activity: EverHubFollowActivity, following: Boolean) {
            activity.following = following
        }

        /**
         * Does nothing when context is null. block runs before startActivity, so any extras it
         * adds travel with the intent. IntRange is only a lint hint, and the value is not checked
         * at runtime.
         */
        private fun launchActivity(
            context: Context?,
            @IntRange(
                from = PAGE_TYPE_FOLLOW_SELF.toLong(),
                to = PAGE_TYPE_OTHERS_FOLLOW.toLong()
            ) pageType: Int, userId: String?, block: (Intent) -> Unit
        ) {
            context?.let { c ->
                val intent = Intent(c, EverHubFollowActivity::class.java).putExtra(EXTRA_PAGE_TYPE, pageType).putExtra(EXTRA_USER_ID, userId)
                block(intent)
                c.startActivity(intent)
            }
        }

        fun start(
            context: Context?,
            pageType: Int,
            userId: String?,
            encryptedUserId: String?
        ) {
            // Example: pageType 4 with a null encryptedUserId throws IllegalArgumentException
            // before anything is launched, while types 1 and 3 accept a null id, which is then
            // left out of the intent.
            if (isOtherUserPage(pageType) && encryptedUserId == null) {
                throw IllegalArgumentException("when look others follow page , encryptedUserId  is required ")
            }
            launchActivity(context, pageType, userId) { intent ->
                encryptedUserId?.let { id -> intent.putExtra(EXTRA_ENCRYPTED_USER_ID, id) }
            }
        }

        fun startWithShareInfo(
            context: Context?, pageType: Int, shareInfo: ShareInfo?, shareUserInfo: EverHubShareUserInfo?
        ) {
            // The user id here is the signed-in account's id. This path adds no encrypted user id
            // and skips start's check.
            launchActivity(context, pageType, Global2.accountManager().account.userId.toString()) { intent ->
                shareInfo?.let {
                    // The bitmap is moved into BitmapCapture and cleared from ShareInfo before the
                    // info goes into the intent, so the bitmap is not serialized into the extras.
                    // getBitmap3 reads it back.
                    if (it.bmp != null) {
                        BitmapCapture.putBitmapExtra(intent, it.bmp)
                        // This also clears the bitmap on the caller's own ShareInfo object.
                        it.bmp = null
                    }
                    intent.putExtra(EXTRA_SHARE_INFO, it)
                }
                shareUserInfo?.let { intent.putExtra(EXTRA_SHARE_USER_MODEL, it) }
            }
        }

        /**
         * Acts only when encryptedUserId is set and the progress bar is not already visible, so a
         * tap while an update is pending is ignored. Both the logged event and the state passed to
         * updateFollowState come from the current following flag.
         */
        fun onFollowButtonClick(activity: EverHubFollowActivity) {
            activity.encryptedUserId?.let { encryptId ->
                if (activity.findViewById<ProgressBar>(R.id.progress_loading).visibility != View.VISIBLE) {
                    activity.showLoading(true)
                    ShareTracker.logSocialShare(
                        if (activity.following) {
                            "click_button_unfollow"
                        } else {
                            "click_button_follow"
                        }, "nullfan",
                        activity.userId
                    )

                    EverHubFollowApi
                        .updateFollowState(
                            encryptId, activity.following,
                            true, FollowStatusHandler(activity)
                        )
                }
            }
        }

        /**
         * Ignored while a request is in flight. Otherwise it clears pageBreak, so the reload
         * starts from the first page rather than from the stored cursor.
         */
        fun onLoadMoreRequested(activity: EverHubFollowActivity) {
            if (!activity.requestInFlight) {
                activity.pageBreak = null
                activity.loadFollowList()
            }
        }

        /**
         * Does nothing when no share info was passed in. Otherwise it marks the info before
         * showing the share dialog together with the current shareUserInfo.
         */
        fun onShareClicked(activity: EverHubFollowActivity) {
            activity.shareInfo?.let { shareInfo ->
                shareInfo.enableDisplayMiniAppOnWxMsg()
                shareInfo.setFromFollowListNoFans()
                ShareTracker.logNullfanShare("click_share_button")
                ShareDialogFragment.showDialog(
                    activity, shareInfo, activity.shareUserInfo, intArrayOf(
                        R.id.share_to_homepage_layout,
                        R.id.dialog_share_report,
                        R.id.dialog_share_stop
                    ), R.string.homepage_share_to, true, ""
                )
            }

        }
    }

    /**
     * The progress bar and tv_invite are set opposite to each other, so the invite label is hidden
     * while loading shows.
     */
    private fun showLoading(show: Boolean) {
        findViewById<ProgressBar>(R.id.progress_loading).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_invite).visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Returns the bitmap that startWithShareInfo stored on the launch intent through
     * BitmapCapture, or null when there is no intent.
     */
    override fun getBitmap3(): Bitmap? {
        return intent?.let { BitmapCapture.getBitmap(it) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        prefetchNextPage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_follow)

        // Each optional extra is read only if present, so a missing one leaves its field null; a
        // serializable extra of the wrong type also yields null through as?.
        intent?.let {
            pageType = it.getIntExtra(EXTRA_PAGE_TYPE, PAGE_TYPE_FOLLOW_SELF)
            if (it.hasExtra(EXTRA_ENCRYPTED_USER_ID)) {
                encryptedUserId = it.getStringExtra(EXTRA_ENCRYPTED_USER_ID)
            }
            if (it.hasExtra(EXTRA_SHARE_INFO)) {
                shareInfo = it.getSerializableExtra(EXTRA_SHARE_INFO) as? ShareInfo
            }
            if (it.hasExtra(EXTRA_USER_ID)) {
                userId = it.getStringExtra(EXTRA_USER_ID)
            }
            if (it.hasExtra(EXTRA_SHARE_USER_MODEL)) {
                shareUserInfo = it.getSerializableExtra(EXTRA_SHARE_USER_MODEL) as? EverHubShareUserInfo
            }
        }
        val title = when (pageType) {
            PAGE_TYPE_FOLLOW_SELF -> R.string.follow_me
            PAGE_TYPE_FOLLOW_OTHERS -> R.string.follow_other
            PAGE_TYPE_OTHERS_FOLLOW -> R.string.others_follow
            PAGE_TYPE_MINE_FOLLOW -> R.string.mine_follow
            else -> R.string.empty
        }

        findViewById<TextView>(R.id.tv_title).text = getString(title)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(EverHubFollowCloseListener(this))
        findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).run {
            setColorSchemeResources(R.color.pull_to_refresh)
            setOnRefreshListener(EverHubFollowRefreshListener(this@EverHubFollowActivity))
        }
        findViewById<TextView>(R.id.refresh).setOnClickListener(EverHubFollowReloadListener(this))

        // The first load starts here with pageBreak null, after all listeners are attached.
        loadFollowList()
        // Logs pv_watchlist for types 3 and 4 and pv_fanlist otherwise; the second value is
        // "other" for types 2 and 4 and "self" otherwise.
        val states = pageType == PAGE_TYPE_MINE_FOLLOW || pageType == PAGE_TYPE_OTHERS_FOLLOW
        ShareTracker.logSocialShare(
            if (states) {
                "pv_watchlist"
            } else {
                "pv_fanlist"
            },
            if (isOtherUserPage(pageType)) {
                "other"
            } else {
                "self"
            },
            userId)
    }

}
