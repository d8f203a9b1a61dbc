/*
 * Builds the personal account screen, showing profile, account tier, storage usage, last sync,
 * wallet balance, transcription quota, an ad banner, promotion entries and the app version, and
 * routes taps on its entries to other screens. onViewCreated sets up the fading toolbar, decides
 * which config-gated entries are visible and attaches one shared click listener to every entry.
 * onResume re-reads account and configuration state each time the screen comes back. Wallet values
 * arrive through the two listener interfaces, which are registered in onActivityCreated and
 * removed in onDestroyView. The sync-done subscription in syncDoneDisposable is also released in
 * onDestroyView. Every view lookup goes through requireView, so each method here needs the
 * fragment's view to exist when it runs.
 */
package com.obnevio.mine.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.account.ServiceLevel
import app.deeplink.DeepLinkHandler
import app.state.TextState
import config.ConfigurationManager
import io.reactivex.internal.functions.Functions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import httpclient.HttpClient
import app.notebook.NotebookDbUtil
import app.paywall.PayWallDiscountHelper
import app.props.BuildProperties
import io.reactivex.schedulers.Schedulers
import app.version.VersionChecker
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.SyncEvent
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker2
import com.evernote.task.sync.TaskSyncService
import com.evernote.ui.AboutPreferenceFragment
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.HomePageActivity
import com.evernote.ui.PromotionListActivity
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.widget.RoundedFrameLayout
import com.evernote.util.BillingUtils
import com.evernote.util.DrawableTintUtil
import com.evernote.util.Global
import com.evernote.util.MemoryUtils
import com.evernote.util.UpdateChecker
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.view.AccountItemComponent
import com.obnevio.mine.view.FixedYCropXImageView
import com.obnevio.oldEverTask.R
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletActivity
import com.obnevio.wallet.WalletManager
import com.obnevio.websocket.db.WebSocketDb
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class MineFragment : BaseFragment(), WalletManager.BalanceListener, WalletManager.AvailableTimeListener {

    companion object {

        const val DEFAULT_STATE = 0
    }

    init {
        // Touches the WalletManager singleton as soon as the fragment is constructed, before
        // onActivityCreated registers this fragment as a listener on it.
        WalletManager.getInstance()
    }

    /**
     * Holds the subscription to sync-done events that the latest tap on the sync area created, and
     * is null before any tap and after onDestroyView.
     */
    private var syncDoneDisposable: Disposable? = null

    /**
     * Dispatches on the tapped view's id. The one instance is attached to every entry in
     * onViewCreated, and ids with no branch fall into the empty else and do nothing.
     */
    private val menuClickListener = View.OnClickListener {
        when (it.id) {
            // Avatar, name, start time, the account info area and the account type label all lead
            // to the same account info screen.
            R.id.mine_user_avatar,
            R.id.mine_user_name,
            R.id.mine_user_start_time,
            R.id.mine_area_account_info,
            R.id.mine_account_type -> {
                val intent = Intent()
                // context!! throws if the fragment is detached. The ":android:show_fragment" extra
                // is the standard PreferenceActivity key that names the fragment class to open
                // first.
                intent.setClass(context!!, EvernotePreferenceActivity::class.java)
                intent.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
                // Passes the fragment's account so the preference screen shows the account this
                // fragment is bound to.
                Global.accountManager().putAccountInIntent(intent, account)
                Tracker2.trackEventWithValue(
                    "internal_android_click",
                    "NoteListFragment",
                    "accountInfo",
                    0L,
                )
                // With CLEAR_TOP, an existing instance of the preference activity in the task is
                // brought forward and the activities above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // 活动
            R.id.mine_activities -> {
                Tracker2.trackEvent(
                    "internal_android_click",
                    "enter_perk_list",
                    "promotions", null
                )
                val intent = Intent()
                intent.setClass(activity!!, PromotionListActivity::class.java)
                startActivity(intent)
            }
            // 账号升级、续费
            R.id.mine_btn_account_upgrade -> {
                // Business users keep the "perm" value. A non-business pro user gets
                // "pro_account_button_settings", and every other non-business user gets the "perm"
                // value as well.
                var status = "perm_account_button_settings"
                if (!account.info().isBusinessUser()) {
                    status = if (account.info().isPro()) {
                        "pro_account_button_settings"
                    } else {
                        "perm_account_button_settings"
                    }
                }

                // launchTierCarousel builds the intent that is started here, with status as its
                // last argument and null as its third.
                startActivity(
                    NotebookDbUtil.launchTierCarousel(account, mActivity, null, status)
                )
            }
            R.id.mine_settings -> {
                // Paywall discount config is cleared before the settings screen opens.
                PayWallDiscountHelper.clearPaywallConfig()
                Tracker2.trackEventWithValue(
                    "internal_android_click",
                    "HomeDrawerFragment",
                    "settings",
                    0L,
                )
                val intent = Intent()
                intent.setClass(activity!!, EvernotePreferenceActivity::class.java)
                startActivity(intent)
            }
            R.id.mine_help -> {
                Tracker2.trackEvent(
                    "redesign",
                    "my_account",
                    "help_click", null
                )
                val intent = Intent()
                intent.setClass(context!!, EvernotePreferenceActivity::class.java)
                intent.putExtra(":android:show_fragment", HelpPreferenceFragment::class.java.name)
                Global.accountManager().putAccountInIntent(intent, account)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            R.id.mine_about -> {
                Tracker2.trackEvent(
                    "redesign",
                    "my_account",
                    "about_click",
                    null
                )
                val intent = Intent()
                intent.setClass(context!!, EvernotePreferenceActivity::class.java)
                intent.putExtra(":android:show_fragment", AboutPreferenceFragment::class.java.name)
                Global.accountManager().putAccountInIntent(intent, account)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }

            // 个人主页
            R.id.mine_yx_homepage -> {
                Tracker2.trackEvent(
                    "redesign",
                    "my_account",
                    "my_homepage_click",
                    null
                )
                // With discovery disabled, the tap is tracked above but nothing opens.
                if (DiscoveryUtils.isDiscoveryEnabled()) { // 个人主页能直接进入
                    HomePageActivity.start(activity)
                }
            }

            // 消息
            R.id.mine_msg_container -> {
                // The extra FRAGMENT_ID is passed to the message activity as is.
                val intent = Intent(mActivity, MineMessageActivity::class.java)
                intent.putExtra("FRAGMENT_ID", 3750)
                mActivity.startActivity(intent)
            }

            // 云币、兑换中心
            R.id.my_rewards -> {
                // A missing key yields the empty default, and then the tap neither navigates nor
                // sends the tracking event.
                val s =
                    ConfigurationManager.getInstance().get("my_rewards_url", "")
                if (!TextUtils.isEmpty(s)) {
                    // The URL from configuration opens in the in-app web view with the two flags
                    // passed as true.
                    startActivity(
                        WebActivity.createIntentWithCookie(
                            mActivity,
                            Uri.parse(s),
                            true,
                            true
                        )
                    )
                    Tracker2.trackEvent(
                        "2020_double_11_promotion",
                        "click_home_lottery_5",
                        "",
                        null
                    )
                }
            }
            // 语音转文字
            R.id.transcriptions -> {
                TranscriptionsPaymentActivity.start(mActivity)
                Tracker2.trackEvent(
                    "transcriptions",
                    "entrance",
                    "click",
                    null
                )
            }
            // 钱包
            R.id.wallet -> {
                mActivity.startActivity(Intent(mActivity, WalletActivity::class.java))
                Tracker2.trackEvent(
                    "wallet",
                    "entrance",
                    "click",
                    null
                )
            }


            // 版本检测
            R.id.mine_update_check_layout -> {
                Tracker2.trackEventWithValue(
                    "update",
                    "click_update",
                    "update_entrance",
                    1L,
                )
                // The version label is looked up at tap time and reused as the status line of the
                // update check.
                val currentVersionTV =
                    requireView().findViewById<TextView>(R.id.mine_current_version)
                // The checking text is set first and is replaced right away when the network is
                // unreachable. Otherwise it stays until something else sets the label.
                currentVersionTV.text = getString(R.string.checking_for_updates)
                if (NetworkUtils.isNetworkUnreachable(mActivity)) {
                    currentVersionTV.text = getString(R.string.network_is_unreachable)
                    Tracker2.trackEventWithValue(
                        "settings", "support",
                        "check_update", 0L,
                    )
                } else {
                    // The callback object is given this fragment. The final argument 2 is passed
                    // through unchanged.
                    UpdateChecker.checkUpdateWithCallback(
                        activity,
                        UpdateCheckCallback(this),
                        2
                    )
                }
            }

            // 云空间信息板块
            R.id.mine_area_sync -> {
                // 正在同步的提示显示
                val syncingPb = requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb)
                // The spinner and the syncing text appear before any sync call, and onSyncFinished
                // hides them again.
                syncingPb.visibility = View.VISIBLE
                val syncingInfo = requireView().findViewById<TextView>(R.id.mine_btn_sync_desc)
                syncingInfo.text = getString(R.string.redesign_mine_syncing)

                val accountManager = Global.accountManager()
                // This local shadows the fragment's account, so the sync decision and the
                // SyncStarted event use the account manager's current account.
                val account = accountManager.account
                // Only when no sync is running is a manual sync started; a running sync asks for a
                // resync instead.
                if (!SyncService.isSyncRunning(account)) {
                    Log.d(getFragmentName(), "startManualSync()")
                    SyncService.startSync(context, SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                            getFragmentName() + " manual sync")
                } else {
                    SyncService.requestResync()
                }
                // Task sync is started on every tap, whichever branch ran above.
                TaskSyncService.startSync(true, false)
                // SyncStarted is posted after the start or resync request, so observers hear of
                // the sync once it has been asked for.
                Global.syncEventSender().postSyncEvent(SyncEvent.SyncStarted(account))
                // Each tap replaces the previous subscription, and the current one is disposed in
                // onDestroyView.
                syncDoneDisposable?.dispose()
                // Events are observed on the io scheduler and delivered on the main thread,
                // because onSyncFinished changes views. Both a done event and an error call
                // onSyncFinished, so the spinner is hidden either way, and completion does
                // nothing.
                syncDoneDisposable = SyncService.observeEvent(SyncEvent.SyncDoneEvent::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        onSyncFinished()
                    }, {
                        onSyncFinished()
                    }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            }


            else -> {}
        }

    }

    /**
     * A null balance returns early and leaves the previous text in place.
     */
    override fun onBalanceChanged(balance: String?, voucher: String?) {
        balance ?: return
        // Html.fromHtml lets the string resource carry markup around the formatted balance.
        // Example: balance "12" plus the coin-unit suffix is inserted into current_balance.
        // Registration spans the view's lifetime (onActivityCreated to onDestroyView).
        requireView().findViewById<TextView>(R.id.wallet_desc).text = Html.fromHtml(resources.getString(R.string.current_balance, balance + resources.getString(R.string.ever_coin)))
    }

    override fun onAvailableTimeChanged(free: Int, total: String?) {
        // Only total goes into the quota string. The line is rebuilt on each callback.
        requireView().findViewById<TextView>(R.id.transcriptions_desc).text = Html.fromHtml(resources.getString(R.string.transcriptions_quota, total))
    }

    /**
     * A change of the active account rebinds avatar, tier label, account list and homepage entry.
     */
    override fun onActiveAccountChanged(account: Account) {
        bindAccountInfo()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered here and removed in onDestroyView, so callbacks arrive only while the view
        // exists.
        WalletManager.getInstance().addBalanceListener(this)
        WalletManager.getInstance().addAvailableTimeListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the host activity under its concrete type. The cast throws ClassCastException if
        // the fragment is attached to any other activity class.
        mActivity = activity as EvernoteFragmentActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing and clearing the field stops a pending sync-done event from calling
        // onSyncFinished after the view is gone. The listener removals mirror onActivityCreated.
        syncDoneDisposable?.dispose()
        syncDoneDisposable = null
        WalletManager.getInstance().removeBalanceListener(this)
        WalletManager.getInstance().removeAvailableTimeListener(this)
    }

    @Suppress("SameParameterValue")
    override fun onResume() {
        super.onResume()
        bindAvatar()

        // The nickname comes from DiscoveryUtils even when discovery is disabled.
        requireView().findViewById<TextView>(R.id.mine_user_name).text = DiscoveryUtils.getInstance().getNickname()
        // The registration time is formatted with a pattern from a string resource in the default
        // locale, then inserted into the start-use-time string.
        requireView().findViewById<TextView>(R.id.mine_user_start_time).text =
            getString(R.string.redesign_mine_start_use_time, SimpleDateFormat(getString(R.string.expunge_user_account_create_time_format), Locale.getDefault()).format(account.info().getRegistrationTime()))
        // 已上传
        val used = if (account.isBusinessAccount()) {
            // Business accounts report usage through the business uploaded size, and all other
            // accounts through getUploaded. Both are compared with the same upload limit.
            account.info().getBusinessUploadedSize()
        } else {
            account.info().getUploaded()
        }
        val limit = account.info().getUploadLimit()
        // Days until the billing cycle ends; used only in the usage description set further down.
        val resetInDays = BillingUtils.daysUntilBillingCycleEnd(account)
        val curSpaceStr = MemoryUtils.formatSizeDecimal(limit)
        // Remaining space is limit minus used, for example 10000 - 2500 = 7500 before formatting.
        // It goes negative if usage exceeds the limit.
        val leftSpaceStr = MemoryUtils.formatSizeDecimal(limit - used)

        val leftString = mActivity.resources.getString(
            R.string.redesign_mine_remain_summary, leftSpaceStr
        )

        val firstLineTailString = getString(R.string.redesign_mine_remain_summary_prefix)
        val firstLineTailSize = mActivity.resources.getDimensionPixelSize(
            R.dimen.size_15_sp
        )
        val secondLineSize = mActivity.resources.getDimensionPixelSize(
            R.dimen.size_12_sp
        )
        val leftSS = SpannableString(leftString)
        // indexOf returns -1 when the formatted text does not contain the prefix string, and then
        // none of the spans below are applied.
        val foregroundIndex = leftString.indexOf(firstLineTailString)

        if (foregroundIndex > -1) { // 前缀部分用小字号，其余部分用大字号
            // For example, with the prefix at index 4 and of length 3, characters 0 to 4 and 7 to
            // the end get the 15sp size and characters 4 to 7 the 12sp size.
            leftSS.setSpan(
                AbsoluteSizeSpan(firstLineTailSize),
                0,
                foregroundIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            leftSS.setSpan(
                AbsoluteSizeSpan(secondLineSize),
                foregroundIndex,
                foregroundIndex + firstLineTailString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            leftSS.setSpan(
                AbsoluteSizeSpan(firstLineTailSize),
                foregroundIndex + firstLineTailString.length,
                leftString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // The gray color covers the whole left part, across all three size spans.
            leftSS.setSpan(
                ForegroundColorSpan(mActivity.resources.getColor(R.color.gray_33)),
                0,
                leftString.length,
                0
            )
        }
        // The total follows as " / total", styled with a single color and the 12sp size.
        val curError = " / $curSpaceStr"
        val ss = SpannableString(curError)
        ss.setSpan(
            ForegroundColorSpan(
                mActivity.resources.getColor(
                    R.color.yxcommon_day_ff7a8083_4
                )
            ),
            0,
            ss.length,
            0
        )
        ss.setSpan(
            AbsoluteSizeSpan(secondLineSize),
            0,
            ss.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // TextUtils.concat keeps the spans of both pieces. The empty middle argument adds no
        // characters.
        requireView().findViewById<TextView>(R.id.mine_account_remain_space).text = TextUtils.concat(leftSS, "", ss)
        // The resource string is used as a format pattern, with resetInDays as its only argument.
        requireView().findViewById<TextView>(R.id.mine_account_usage_desc).text = String.format(
            mActivity.resources.getString(
                R.string.redesign_mine_usage_desc
            ), resetInDays
        )

        val homepageUrl = DiscoveryUtils.getInstance().getBackgroundImageUrl()
        // Visible only when discovery is enabled and the "discovery_feed_visible" flag is true,
        // and false in every other case.
        val discoveryVisible =
            if (DiscoveryUtils.isDiscoveryEnabled()) ConfigurationManager.getInstance().get("discovery_feed_visible", false) else false

        // The homepage background is requested from the server only when the feed is visible and
        // no background URL is cached yet.
        if (discoveryVisible && TextUtils.isEmpty(homepageUrl)) {
            val postManager =
                HttpClient.getInstance().post()
            // The endpoint is built from the account's service URL. The request carries the auth
            // token as a header and the page size and user id as parameters.
            val url = "${account.info().getServiceUrl()}/third/discovery/client/restful/public/blog-user/homepage"
            postManager.url(url)
            postManager.addHeader("auth", account.info().getAuthToken())
            postManager.addParam("notePageSize", 10.toString())
            postManager.addParam("userId", account.userId.toString())
            // The callback is given this fragment, and the request reports through it.
            postManager.execute(HomepageBackgroundCallback(this))
        } else {
            // Otherwise the cached URL is applied directly; an empty one falls back to the default
            // background.
            onBackgroundUrlChanged(homepageUrl)
        }

        bindAccountInfo()

        val upgradeFlagTV =
            requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade)
        // The upgrade button appears only when the account info reports that it can upgrade.
        upgradeFlagTV.visibility = if (account.info().canUpgrade()) View.VISIBLE else View.GONE

        // Called on every resume so the last-sync line shows the latest stored sync time and the
        // spinner is hidden.
        onSyncFinished()

        // 广告位信息
        var mineAdInfo: TextState? = null
        // The ad is read only for non-business users, judged by the account manager's current
        // account, from a JSON string in configuration.
        if (!Global.accountManager().account.info().isBusinessUser()) {
            val deeplinkString =
                ConfigurationManager.getInstance().get("personal_center_ad_info_plus_deeplink", "")
            if (!TextUtils.isEmpty(deeplinkString)) {
                try {
                    // The ad JSON is mapped onto TextState fields by reuse: subtitle holds
                    // the image URL, link the purchase URL, and title the background color.
                    // Malformed JSON is logged, and mineAdInfo may already be non-null with empty
                    // fields.
                    val jsonObject = JSONObject(deeplinkString)
                    mineAdInfo = TextState()
                    mineAdInfo.subtitle = jsonObject.optString("imgUrl")
                    mineAdInfo.link = jsonObject.optString("purchaseUrl")
                    mineAdInfo.title = jsonObject.optString("backgroundColor")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The banner is hidden when no ad info was built or when its image URL is empty, and shown
        // only when an image URL exists.
        if (mineAdInfo == null) {
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.GONE
        } else {
            if (TextUtils.isEmpty(mineAdInfo.subtitle)) {
                requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.VISIBLE
                val imageView =
                    requireView().findViewById<FixedYCropXImageView>(R.id.mine_area_ad_image)
                // A null subtitle becomes an empty URL. Glide then shows the error drawable, which
                // is the same as the placeholder.
                val url = mineAdInfo.subtitle ?: ""
                val options: RequestOptions =
                    RequestOptions().placeholder(R.drawable.vd_album_default).error(R.drawable.vd_album_default)
                Glide
                    .with(imageView)
                    .asDrawable()
                    .load(url)
                    .apply(options)
                    .into(imageView)
                // A missing background color falls back to the fixed literal, so color is never
                // empty below.
                var color = mineAdInfo.title
                if (TextUtils.isEmpty(color))
                    color = "#1A00B548"

                var colorInt: Int
                try {
                    // color is non-empty here, so indexing its first character stays in range. A
                    // leading '#' goes straight to Color.parseColor.
                    if (color[0] == '#') {
                        colorInt = Color.parseColor(color)
                    } else if (color.startsWith("0x")) {
                        // A "0x" form is rewritten to '#' form, for example "0xFF112233" becomes
                        // "#FF112233", before parsing.
                        color = color.replace("0x", "#")
                        colorInt = Color.parseColor(color)
                    } else {
                        // Any other form, and any parse failure caught below, uses the resource
                        // color instead.
                        colorInt = resources.getColor(R.color.redesign_color_green_alpha_10)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    colorInt = resources.getColor(R.color.redesign_color_green_alpha_10)
                }
                val roundedFrameLayout =
                    requireView().findViewById<RoundedFrameLayout>(R.id.mine_area_ad_image_bg)
                roundedFrameLayout.setBackgroundColor(colorInt)
            }
            // The click listener is set whenever ad info exists, including when the banner was
            // just hidden for lack of an image URL.
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad)
                .setOnClickListener(AdBannerClickListener(this, mineAdInfo))
        }

        // The version line is rebuilt on every resume, so any update-check status text from an
        // earlier tap is replaced.
        onVersionRefresh()

        // The unread message count is requested with a listener that is given this fragment.
        WebSocketDb.countUnread(MessageCountListener(this))

        // Wallet data is fetched only for accounts that have no business and are not business
        // users, the same rule that shows the wallet and transcription rows.
        if (!account.info().hasBusiness() && !account.info().isBusinessUser()) {
            WalletManager.getInstance().fetchBalances()
            WalletManager.getInstance().fetchAvailableTime()
            WalletManager.getInstance().fetchTradePasscodeSetting()
            WalletManager.getInstance().fetchAccountInfo()
        }
    }

    /**
     * Decides the visibility of config-gated entries once per view creation and wires the toolbar
     * and click handling. Values that change between visits are refreshed in onResume instead.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        // 个人主页按钮
        val yxHomepageIV =
            requireView().findViewById<TextView>(R.id.mine_yx_homepage)
        // The right arrow of the homepage entry is tinted with the homepage color before it is set
        // as the end compound drawable.
        val homepageDraRrow = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
        DrawableTintUtil.tintDrawable(
            homepageDraRrow, resources.getColor(R.color.redesign_yx_homepage_color), true
        )
        yxHomepageIV.setCompoundDrawablesWithIntrinsicBounds(null, null, homepageDraRrow, null)
        //活动预告
        val promotionBitmapUrl =
            ConfigurationManager.getInstance().get("promotion_activity_logo", "")
        // The promotion icon shows only when the logo URL is configured, the account is not
        // business in either sense, the entrance flag is on and VersionChecker reports the
        // promotion reached. The show event is tracked only in that case.
        if (!TextUtils.isEmpty(promotionBitmapUrl) &&
            !account.info().hasBusiness() &&
            !account.info().isBusinessUser() &&
            ConfigurationManager.getInstance().get("promotion_entrance_enable", false) &&
            VersionChecker.isPromotionReached()) {
            requireView().findViewById<ImageView>(R.id.promotion_icon).visibility =
                View.VISIBLE
            Glide.with(requireView().findViewById<ImageView>(R.id.promotion_icon))
                .load(promotionBitmapUrl)
                .into(requireView().findViewById<ImageView>(R.id.promotion_icon))
            Tracker2.trackEvent(
                "2020_double_11_promotion",
                "show_home_lottery_4",
                "",
                null
            )
        } else {
            requireView().findViewById<ImageView>(R.id.promotion_icon).visibility =
                View.GONE
        }
        //云币兑换中心
        if (ConfigurationManager.getInstance().get("my_rewards_entrance", false) &&
            VersionChecker.isPromotionReached() &&
            !account.info().hasBusiness() &&
            !account.info().isBusinessUser() &&
            PromotionPreferenceFragment.isFloatEnabled()
        ) {
            // The rewards entry needs its config flag, the promotion reached, a non-business
            // account and the float setting enabled. Its click handler still needs a non-empty
            // rewards URL.
            requireView().findViewById<TextView>(R.id.my_rewards).visibility = View.VISIBLE
            Tracker2.trackEvent(
                "2020_double_11_promotion",
                "show_home_lottery_5",
                "",
                null
            )
        } else {
            requireView().findViewById<TextView>(R.id.my_rewards).visibility = View.GONE
        }

        //钱包入口
        if (!account.info().hasBusiness() && !account.info().isBusinessUser()) {
            // Wallet and transcription rows share one rule and are shown or hidden together.
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout).visibility = View.GONE
        }

        // Every entry shares the listener above, which tells taps apart by view id. An id added
        // here also needs a branch there.
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.mine_user_name).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.mine_user_start_time).setOnClickListener(menuClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_info).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.mine_account_type).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).setOnClickListener(menuClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_msg_container).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.my_rewards).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.wallet).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.transcriptions).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.mine_activities).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.mine_settings).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.mine_help).setOnClickListener(menuClickListener)
        requireView().findViewById<TextView>(R.id.mine_about).setOnClickListener(menuClickListener)
        requireView().findViewById<LinearLayout>(R.id.mine_update_check_layout).setOnClickListener(menuClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_sync).setOnClickListener(menuClickListener)

    }


    /**
     * The toolbar title is always empty; setupToolbar puts the display name into a separate title
     * view instead.
     */
    override val toolbarTitle: String? get() {
        return ""
    }

    /**
     * Binds the layout toolbar and starts it hidden and fully transparent. The scroll listener
     * then fades it in as the user name scrolls away.
     */
    private fun setupToolbar() {
        val toolbar = this.requireView().findViewById<Toolbar>(R.id.mine_toolbar);
        setToolbar(toolbar)

        getToolbar()!!.visibility = View.GONE
        getToolbar()!!.title = ""
        getToolbar()!!.findViewById<TextView>(R.id.mine_toolbar_title).text = ""
        getToolbar()!!.alpha = 0F

        requireView().findViewById<NestedScrollView>(R.id.mine_scroll_view).setOnScrollChangeListener(
            object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    // q is the scroll offset divided by the name view's y position. For example,
                    // with the name at y=400, scrollY=300 gives q=0.75.
                    val q = scrollY * 1.0f / requireView().findViewById<TextView>(R.id.mine_user_name).y
                    if (q > 0.5f) {
                        // Above 0.5 the alpha rises three times as fast and is capped at 1. q=0.75
                        // gives (0.75-0.5)*3 = 0.75, and q=1 gives 1.5, capped to 1.
                        val newQ = (q - 0.5f) * 3
                        getToolbar()!!.alpha = if (newQ > 1) {
                            1f
                        } else {
                            newQ
                        }
                        getToolbar()!!.title = ""
                    }
                    // The toolbar is visible only while q is above 0.5, so at exactly 0.5 it is
                    // gone.
                    getToolbar()!!.visibility = if (q > 0.5f) View.VISIBLE else View.GONE
                    // From q=0.6 on, the message icon and count badge switch to their black
                    // drawables to suit the visible toolbar, and below that they use the white
                    // ones.
                    if (q >= 0.6f) {
                        requireView().findViewById<ImageView>(R.id.mine_msg_icon)
                            .setImageResource(R.drawable.redesign_vd_mine_message_black)
                        requireView().findViewById<TextView>(R.id.mine_msg_count)
                            .setBackgroundResource(R.drawable.redesign_bg_circle_black)

                    } else {
                        requireView().findViewById<ImageView>(R.id.mine_msg_icon)
                            .setImageResource(R.drawable.redesign_vd_mine_message_white)
                        requireView().findViewById<TextView>(R.id.mine_msg_count)
                            .setBackgroundResource(R.drawable.redesign_bg_circle_mime)

                    }


                    // The display name appears in the toolbar title view only from q=0.84 on, and
                    // is cleared below that.
                    if (q >= 0.84f) {
                        getToolbar()!!.findViewById<TextView>(R.id.mine_toolbar_title).text = Global.accountManager().account.info().getDisplayName()
                    } else {
                        getToolbar()!!.findViewById<TextView>(R.id.mine_toolbar_title).text = ""
                    }
                }
            })
    }

    /**
     * Fills the avatar, the tier label and icon, the business/personal account list and the
     * homepage entry from the current account. Both onResume and onActiveAccountChanged call it.
     */
    private fun bindAccountInfo() {
        bindAvatar()
        @Suppress("SpellCheckingInspection")
        val accountTypeTV = requireView().findViewById<TextView>(R.id.mine_account_type)
        // Used as an expression, this when must cover every ServiceLevel value, so a new level
        // needs a branch here. Premium shows the business name instead when the account has a
        // business and is in business mode.
        val accountStrId: String = when (account.info().getServiceLevel()) {
            ServiceLevel.FREE, ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> getString(R.string.redesign_account_basic)
            ServiceLevel.PLUS -> getString(R.string.redesign_account_plus)
            ServiceLevel.PREMIUM ->
                if (account.info().hasBusiness() && account.isBusinessAccount())
                    account.info().getBusinessName()
                else
                    getString(R.string.redesign_account_premium)
            ServiceLevel.PRO -> getString(R.string.redesign_account_pro)
            ServiceLevel.BUSINESS -> getString(R.string.redesign_account_business)
        }
        accountTypeTV.text = accountStrId
        // The icon is chosen from Global.defaultAccount's service level, which need not match the
        // account used for the label. Levels without a case get null.
        val accountTypeIconId: Int? = when (Global.defaultAccount().info().getServiceLevel()) {
            ServiceLevel.BASIC -> R.drawable.ic_account_basic
            ServiceLevel.PLUS -> R.drawable.ic_account_plus
            ServiceLevel.PREMIUM -> R.drawable.ic_account_premium
            ServiceLevel.PRO -> R.drawable.ic_account_pro
            else -> {
                null
            }
        }
        // With a null icon id, the compound drawables set earlier are left as they are.
        if (accountTypeIconId != null) {
            val arrowId = R.drawable.redesign_vd_arrow_right
            val arrowDrawable = resources.getDrawable(arrowId)
            // A business account in business mode gets no tier icon, but the right arrow is still
            // set.
            val typeIconDra =
                if (account.info().hasBusiness() && account.isBusinessAccount()) null
                else resources.getDrawable(accountTypeIconId, null)
                    .apply { setBounds(0, 0, this.minimumWidth, this.minimumHeight) }
            requireView().findViewById<TextView>(R.id.mine_account_type)
                .setCompoundDrawablesWithIntrinsicBounds(
                    typeIconDra,
                    null,
                    arrowDrawable,
                    null
                )
        }

        // The two-item account list appears only when the account has a business. Both items show
        // the same display name, with the business name or the email as the second line.
        if (account.info().hasBusiness()) {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.VISIBLE
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).mName = account.info().getDisplayName()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).mName = account.info().getDisplayName()
            // 暂无头像
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).mAvatar = ""
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).mAvatar = ""
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).mEmail = account.info().getBusinessName()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).mEmail = account.info().getEmail()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).isChecked = account.isBusinessAccount()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).isChecked = account.isPersonalAccount()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).business = true
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).business = false
            // refreshViews comes after all fields are set, so each item redraws from the complete
            // values.
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).refreshViews()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).refreshViews()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setOnClickListener(PersonalAccountClickListener(this))
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setOnClickListener(BusinessAccountClickListener(this))
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.GONE
        }

        // Uses the same two conditions as discoveryVisible in onResume.
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).visibility =
            if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().get("discovery_feed_visible", false))
                View.VISIBLE
            else View.GONE

    }


    /**
     * Loads the avatar from the discovery profile when discovery is enabled, otherwise from the
     * account manager's current account photo URL.
     */
    private fun bindAvatar() {
        val avatarIV = requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar)
        avatarIV.loadUrl(
            if (DiscoveryUtils.isDiscoveryEnabled()) DiscoveryUtils.getInstance().getAvatarUrl()
            else Global.accountManager().account.info().getPhotoUrl()
        )
        val avatarBadgeIV =
            requireView().findViewById<ImageView>(R.id.mine_user_avatar_badge)
        // The badge shows only for an account that has a business and is in business mode.
        avatarBadgeIV.visibility =
            if (account.info().hasBusiness() && account.isBusinessAccount()) View.VISIBLE
            else View.GONE
    }


    /**
     * Opens a link of an in-app banner: the app's own deep links in the app, anything else in the
     * web view.
     */
    internal fun startActivityByDeepLink(link: String?) {
        // A null or empty link does nothing. Past this check link is non-empty, which the !! below
        // relies on.
        if (TextUtils.isEmpty(link)) {
            return
        }
        // Links the deep link handler supports open inside the app for this account, and every
        // other link opens as a URL in the web view.
        val intent = if (DeepLinkHandler.isSupportedDeepLink(link)) {
            DeepLinkHandler.getIntentForDeepLink(account, mActivity, link!!)
        } else {
            WebActivity.createUrlIntent(mActivity, Uri.parse(link))
        }
        // A null intent from the handler means nothing is started.
        if (intent != null) {
            startActivity(intent)
        }
    }

    /**
     * Hides the sync spinner and shows the stored last-sync time. It runs on resume and for every
     * sync-done event or sync error.
     */
    internal fun onSyncFinished() {
        val syncingPb = requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb)
        syncingPb.visibility = View.GONE

        val syncingInfo = requireView().findViewById<TextView>(R.id.mine_btn_sync_desc)
        // The same "last sync completed" line that the sync-done event reports.
        val finished = account.info().getLastSyncTime()
        // The same timestamp is formatted twice: as a date with abbreviated month and no year, and
        // as an abbreviated time. Both fill the last_sync_completed string.
        syncingInfo.text = getString(R.string.last_sync_completed,
            android.text.format.DateUtils.formatDateTime(context, finished,
                android.text.format.DateUtils.FORMAT_SHOW_DATE or android.text.format.DateUtils.FORMAT_NO_YEAR or android.text.format.DateUtils.FORMAT_ABBREV_MONTH),
            android.text.format.DateUtils.formatDateTime(context, finished,
                android.text.format.DateUtils.FORMAT_SHOW_TIME or android.text.format.DateUtils.FORMAT_ABBREV_TIME))
    }

    /**
     * Builds the version label from the installed package's versionName plus a suffix based on
     * feature flags, then writes it to the version view.
     */
    internal fun onVersionRefresh() {
        var appVersion = ""
        try {
            val packageManager = mActivity.packageManager
            val info = packageManager.getPackageInfo(mActivity.packageName, 0)
            appVersion = info.versionName

            // Only the first matching flag adds a suffix, checked in the order beta, unlimited,
            // expired.
            if (Global.features().isBeta()) {
                appVersion += " CI"
            } else if (Global.features().isUnlimited()) {
                appVersion += " Dev"
            } else if (Global.features().isExpired) {
                appVersion += " Beta"
            }

            // For beta or expired builds the build revision and hash are appended, for example
            // "1.0 CI <" + build string + "/" + hash + ">".
            if (Global.features().isBeta() || Global.features().isExpired) {
                val props =
                    BuildProperties.getInstance(Evernote.getAppContext())
                appVersion += " <" + mActivity.resources.getString(
                    R.string.build,
                    props.getInfoFromFile(
                        BuildProperties.PropFile.BUILD, BuildProperties.InfoKey.REVISION
                    )
                ) + "/" + props.getInfoFromFile(
                    BuildProperties.PropFile.BUILD, BuildProperties.InfoKey.GIT_HASH
                ) + ">"
            }
        } catch (e: Exception) {
            // On any exception the version text built so far, possibly empty, is still shown
            // below.
            e.printStackTrace()
        }

        requireView().findViewById<TextView>(R.id.mine_current_version).text = mActivity.resources.getString(R.string.version_number, appVersion)
    }

    /**
     * Loads the homepage background image into the header. An empty or null URL sets the default
     * drawable as the view's background instead.
     */
    internal fun onBackgroundUrlChanged(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val options: RequestOptions =
                RequestOptions().placeholder(R.drawable.homepage_default_bg).error(R.drawable.homepage_default_bg)
            Glide
                .with(requireView().findViewById<ImageView>(R.id.mine_bg_image))
                .asDrawable()
                .load(url)
                .apply(options)
                .into(requireView().findViewById<ImageView>(R.id.mine_bg_image))
        } else {
            // This sets the background, not the image content, so an image loaded earlier stays on
            // top of it.
            requireView().findViewById<ImageView>(R.id.mine_bg_image)
                .setBackgroundResource(R.drawable.homepage_default_bg)
        }
    }

    /**
     * Moves to the next account after the fragment's account. If the manager's current account is
     * already that one, the activity is given it; otherwise the manager's current account is
     * switched.
     */
    internal fun onAccountSwitched() {
        val nextAccount = Global.accountManager().getNextAccount(account)

        if (Global.accountManager().account == nextAccount) {
            mActivity.setAccount(nextAccount, true)
        } else {
            Global.accountManager().setCurrentAccount(nextAccount)
        }
        mHandler.post(EmptyRunnable)
    }

}
