/*
 * Hosts the main screen: a MainTabView tab bar that switches among home, search, EverHub,
 * shortcut-list and mine fragments, a bottom container that can replace the tab bar with a custom
 * menu, and a floating promotion entrance over the home tab. The base class calls the
 * create*Fragment factories. getHomeFragment is reached from many paths and re-evaluates the
 * promotion entrance on every call. Tablets and large screens in landscape use a 50 dp side rail
 * and embed note editing inside the home fragment; all other cases use a 50 dp bottom bar. An
 * RxJava timer shows a popup icon on the tab bar from onCreate or onResume until onStop, an
 * account change or a persisted show count reaching its limit. Launch intents from onCreate and
 * onNewIntent are queued on mHandler.
 */
package com.obnevio.main.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProviders
import eventbus.BadgeNotifier
import com.bumptech.glide.Glide
import com.evernote.AppPreferences
import com.evernote.Pref
import com.evernote.client.Account
import com.evernote.client.tracker.Tracker2
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.HomeActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.util.TabletDetector
import com.evernote.util.Global
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.discoveryinxiang.EverHubEntranceConfig
import com.obnevio.discoveryinxiang.EverHubFragment
import com.obnevio.discoveryinxiang.ui.FollowersSnackbarHelper
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.main.presenter.MainPresenter
import com.obnevio.main.presenter.MainPresenterFactory
import com.obnevio.main.view.MainTabView
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.oldEverTask.R
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment
import com.obnevio.websocket.service.WebSocketService
import config.ConfigurationManager
import app.content.ContentClass
import io.reactivex.internal.functions.Functions
import io.reactivex.functions.Consumer
import host.MainInterface
import com.bumptech.glide.request.target.SimpleTarget
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import logging.Logger2
import selection.LastSelectedNotebook
import app.ocr.OcrManager
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import org.json.JSONException
import org.json.JSONObject
import android.utils.isLandscape
import app.ui.PreferenceHelper
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import socket.WebSocketServiceConnection
import com.bumptech.glide.request.transition.Transition
import app.notebook.NotebookDbUtil
import app.version.VersionChecker
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), MainInterface {
    private lateinit var presenter: MainPresenter
    /**
     * Non-null only while the popup timer runs; stopPopupInterval resets it to null, and onResume
     * and onActiveAccountChanged use that null to decide whether to start a fresh timer.
     */
    private var popupIntervalDisposable: Disposable? = null
    /**
     * Created lazily and kept, so every getHomeFragment call returns the same instance; stays null
     * until the first call.
     */
    private var homeFragment: HomeFragment? = null
    private var searchFragment: SearchFragment? = null
    private var everHubHomeFragment: EverHubFragment? = null

    private var createdOnce = false
    private var resumedOnce = false

    /**
     * Returns the home fragment's scroll state, or 0 when any exception is thrown, such as reading
     * the lateinit views before onCreate has bound them.
     */
    fun getHomeTabIndex(): Int {
        return try {
            getHomeFragment().getScrollState()
        } catch (e: Exception) {
            info(e.toString())
            0
        }
    }

    fun getCurrentTabIndex(): Int {
        return mMainTabView.findSelectedIndex()
    }

    /**
     * Exposes the private preference key names so code outside this class reads and writes the
     * same entries that getHomeFragment checks.
     */
    fun getPopupEnableKey(): String {
        return promotionFloatingEnableKey
    }

    fun getPopupTimeKey(): String {
        return promotionFloatingTimeKey
    }

    /**
     * Reverses showCustomBottomView: empties and hides the bottom container, then always shows the
     * tab bar again.
     */
    fun clearMainTabMenu() {
        if (mMainTabMenuContainer.childCount > 0) {
            mMainTabMenuContainer.removeAllViews()
        }
        mMainTabMenuContainer.visibility = View.GONE
        mMainTabView.visibility = View.VISIBLE
    }

    /**
     * Refreshes the note list header only while the tab bar is visible, that is, when no custom
     * bottom view has replaced it.
     */
    fun refreshHomeTab() {
        if (mMainTabView.visibility == View.VISIBLE) {
            getHomeFragment().getNoteListFragment().refreshHeader()
        }
    }

    /**
     * Any previous custom view is removed first, so the container never holds more than the one
     * view passed here.
     */
    fun showCustomBottomView(view: View) {
        if (mMainTabMenuContainer.childCount > 0) {
            mMainTabMenuContainer.removeAllViews()
        }
        mMainTabMenuContainer.addView(view)
        mMainTabMenuContainer.visibility = View.VISIBLE
        // On tablets or large screens in landscape, the container takes the home coordinator
        // layout's width and a 50 dp start margin, so it sits beside the side rail instead of
        // under it.
        if (TabletDetector.isTablet() || TabletDetector.isLargeScreen()) {
            if (this.isLandscape()) {
                val mainRl = getHomeFragment().getCoordinatorLayout()
                val params = RelativeLayout.LayoutParams(
                        mainRl.layoutParams?.width!!, RelativeLayout.LayoutParams.MATCH_PARENT)
                params.setMarginStart(NotebookDbUtil.dpToPx(this, 50))
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                mMainTabMenuContainer.layoutParams = params
            }
        }
        val mainLandTab = mMainTabView.findViewById<ConstraintLayout>(R.id.maintab_container_land)
        // The tab bar is hidden only when its landscape container is not visible; in the rail
        // layout, both the tab bar and the custom menu stay on screen.
        if (mainLandTab.visibility != View.VISIBLE) {
            mMainTabView.visibility = View.GONE
        }
    }

    /**
     * Handles the widget OCR request only when both the action and the flag extra match. It then
     * sets the flag to false, so a second pass over the same Intent object does nothing. onCreate
     * relies on this: it calls this method directly and again through the posted
     * handleLaunchIntent.
     */
    private fun handleWidgetOcrIntent(intent: Intent) {
        if (intent.action == WIDGET_OCR && intent.getBooleanExtra(EXTRA_FROM_WIDGET_OCR, false)) {
            OcrManager.getInstance().handleWidgetIntent(intent, this)
            intent.putExtra(EXTRA_FROM_WIDGET_OCR, false)
        }
    }

    /**
     * A shortcut launch posts a type-0 HomeRxBusBean carrying the notebook guid, or an empty
     * string when "KEY" is absent, and skips the other checks. Otherwise FRAGMENT_ID (default 0)
     * is checked for two values: 2100 switches to the home fragment and tab 0, and 3750 opens
     * MineMessageActivity with the same id. Widget OCR handling runs between those two checks.
     */
    private fun handleLaunchIntent(intent: Intent) {
        if (intent.getBooleanExtra("shortcut_start_to_note_list", false)) {
            val beanResNoteList = HomeRxBusBean()
            beanResNoteList.intent = intent
            beanResNoteList.type = 0
            beanResNoteList.notebookGuid = intent.getStringExtra("KEY") ?: ""
            BadgeNotifier.getInstance().post(beanResNoteList)
        } else {
            val fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)
            if (fragmentId == 2100) {
                showFragment(getHomeFragment())
                mMainTabView.selectTab(0)
            }
            handleWidgetOcrIntent(intent)
            if (fragmentId == 3750) {
                val messageCenterIntent = Intent(this, MineMessageActivity::class.java)
                messageCenterIntent.putExtra("FRAGMENT_ID", 3750)
                startActivity(messageCenterIntent)
            }
        }
    }

    /**
     * Loads the portrait and landscape popup icons asynchronously. Glide.with(this) ties each load
     * to this activity's lifecycle. An icon is only set when its load succeeds, so the popup can
     * be shown before its icon has arrived.
     */
    private fun loadPopupIcons() {
        val config = EverHubEntranceConfig
        Glide.with(this).asDrawable()
                .load(config.getPortraitUrl())
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                        mMainTabView.setPortraitPopupIcon(drawable)
                    }
                })
        Glide.with(this).asDrawable()
                .load(config.getLandscapeUrl())
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                        mMainTabView.setLandscapePopupIcon(drawable)
                    }
                })
    }

    /**
     * Applies the layout for the current device class and orientation. Called from onCreate,
     * onConfigurationChanged and before a note is embedded in landscape.
     */
    private fun updateLayoutForOrientation() {
        val rp_params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Landscape rail layout: main_frame gets a 50 dp start margin for the rail, and the bottom
        // menu container matches the home coordinator layout's width. Failures while sizing the
        // container are logged, and the rest of the layout still applies.
        if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && this.isLandscape()) {
            rp_params.setMargins(NotebookDbUtil.dpToPx(this, 50), 0, 0, 0)
            val main_frame: FrameLayout = findViewById(R.id.main_frame)
            main_frame.layoutParams = rp_params
            mMainTabView.visibility = View.VISIBLE
            mMainTabView.setLandscapeModel()
            getHomeFragment().refreshLandscapeLayout()
            try {
                val homeParent = getHomeFragment().getCoordinatorLayout()
                val params = RelativeLayout.LayoutParams(
                        homeParent.layoutParams?.width!!, RelativeLayout.LayoutParams.MATCH_PARENT)
                params.setMarginStart(NotebookDbUtil.dpToPx(this, 50))
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                mMainTabMenuContainer.layoutParams = params
            } catch (e: Exception) {
                error(e.toString())
            }
        } else {
            // Portrait or phone layout: main_frame reserves 50 dp at the bottom. The tab bar stays
            // hidden if a custom bottom view is currently shown, so a rotation does not bring it
            // back on top of that menu.
            rp_params.setMargins(0, 0, 0, NotebookDbUtil.dpToPx(this, 50))
            if (mMainTabMenuContainer.childCount > 0 && mMainTabMenuContainer.visibility == View.VISIBLE) {
                mMainTabView.visibility = View.GONE
            } else {
                mMainTabView.visibility = View.VISIBLE
            }
            mMainTabView.setPortraitModel()
            getHomeFragment().resetLayoutParams()
            val bottomParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            mMainTabMenuContainer.layoutParams = bottomParams
        }
        // Applied after both branches, so main_frame always ends up with rp_params. The call also
        // closes any open tab-bar menus.
        val main_frame: FrameLayout = findViewById(R.id.main_frame)
        main_frame.layoutParams = rp_params
        mMainTabView.hideMenuViews()
    }

    /**
     * Does nothing unless discovery is enabled and the "discovery_feed_visible" config is true, so
     * callers may call it without checking those conditions.
     */
    private fun startPopupInterval() {
        if (!DiscoveryUtils.isDiscoveryEnabled()
                || !ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) {
            return
        }
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "popup: startPopupInterval")
        }
        val config = EverHubEntranceConfig
        // The first tick and each later tick come after the configured number of minutes. Ticks
        // are produced on the computation scheduler and handled on io, so view changes are pushed
        // to the UI thread with runOnUiThread.
        popupIntervalDisposable = Observable.interval(config.getPopupInterval(), config.getPopupInterval(),
                TimeUnit.MINUTES, Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(object : Consumer<Long> {
                    override fun accept(tick: Long) {
                        // The show count is persisted in Pref, so it also includes increments made
                        // by onStop and earlier runs.
                        if (config.shouldShowPopup()) {
                            if (!isFinishing) {
                                runOnUiThread {
                                    mMainTabView.showPopupIcon()
                                }
                            }
                            Pref.EVERHUB_POPUP_SHOW_COUNT.increment(1)
                        }
                        val hasShowCount = Pref.EVERHUB_POPUP_SHOW_COUNT.value
                        if (Logger2.isLoggable(Log.INFO, null)) {
                            Logger2.log(Log.INFO, null, null, "popup: startPopupInterval hasShowCount $hasShowCount")
                        }
                        // Example: if the limit is 3 and the stored count is 1, the first tick
                        // shows the icon and raises the count to 2. The second tick raises it to
                        // 3, so it also queues a hide and disposes the timer. Both UI posts run in
                        // order, so the hide follows the show.
                        if (hasShowCount >= config.getPopupCount()) {
                            if (!isFinishing) {
                                runOnUiThread {
                                    mMainTabView.hidePopupIcon()
                                }
                            }
                            stopPopupInterval()
                        }
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Safe to call repeatedly or when no timer exists. The field is always nulled so a later start
     * is allowed.
     */
    private fun stopPopupInterval() {
        popupIntervalDisposable?.let {
            if (Logger2.isLoggable(Log.INFO, null)) {
                Logger2.log(Log.INFO, null, null, "popup: stop interval")
            }
            if (!it.isDisposed) {
                it.dispose()
                if (Logger2.isLoggable(Log.INFO, null)) {
                    Logger2.log(Log.INFO, null, null, "popup: dispose interval")
                }
            }
        }
        popupIntervalDisposable = null
    }

    /**
     * Each tab factory hides the promotion entrance and whitens the status bar, because only the
     * home tab shows the entrance. Shortcut and mine fragments are new instances on every call.
     */
    override fun createShortcutListFragment(): ShortcutListFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        return ShortcutListFragment()
    }

    /**
     * Cached like searchFragment, so switching back to the tab reuses the same instance. Follower
     * counts are reloaded on each call.
     */
    override fun createEverHubHomeFragment(): EverHubFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (everHubHomeFragment == null) {
            everHubHomeFragment = EverHubFragment()
        }
        everHubHomeFragment?.let {
            FollowersSnackbarHelper.loadFollowerCount(it.activity)
        }
        return everHubHomeFragment!!
    }

    override fun createSearchFragment(): SearchFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (searchFragment == null) {
            searchFragment = SearchFragment()
        }
        return searchFragment!!
    }

    /**
     * On a tablet or large screen in landscape, an explicit NewNoteActivity intent is shown as a
     * NewNoteFragment inside the home fragment's land note container instead of starting the
     * activity. An intent carrying "intent_param_pad_land_edit_click" set to true skips this and
     * goes to the base handling. Every other case also goes to the base handling.
     */
    override fun handleFragmentAction(fragment: Fragment?, intent: Intent, requestCode: Int, extras: Bundle?) {
        if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen())
                && this.isLandscape()
                && intent.component != null) {
            val componentName = intent.component
            if (componentName?.className == NewNoteActivity::class.java.name) {
                if (intent.hasExtra("intent_param_pad_land_edit_click")
                        && intent.getBooleanExtra("intent_param_pad_land_edit_click", false)) {
                    super.handleFragmentAction(fragment, intent, requestCode, extras)
                    return
                }
                // Layout is reapplied before the fragment is placed, so the land note container is
                // sized for the rail layout.
                updateLayoutForOrientation()
                mMainFragment = NewNoteFragment.newInstance(intent, getAccount(), ContentClass.fromIntent(intent))
                val newNoteFragment = mMainFragment as NewNoteFragment<*>
                val homeFragment = getHomeFragment()
                // getHomeFragment() also refreshes the promotion entrance state
                getHomeFragment()
                homeFragment.showChildFragment(newNoteFragment, R.id.mTableLandNoteContainer)
                return
            }
        }
        super.handleFragmentAction(fragment, intent, requestCode, extras)
    }

    override fun createMineFragment(): MineFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        return MineFragment()
    }

    /**
     * A new account clears the last selected notebook and refreshes the tabs. The popup timer is
     * stopped when discovery is off for this account, or started if discovery is on and no timer
     * is running.
     */
    override fun onActiveAccountChanged(account: Account) {
        super.onActiveAccountChanged(account)
        LastSelectedNotebook.clear()
        mMainTabView.refreshTab(account)
        if (!DiscoveryUtils.isDiscoveryEnabled()
                || !ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) {
            stopPopupInterval()
            return
        }
        if (popupIntervalDisposable == null) {
            if (Logger2.isLoggable(Log.INFO, null)) {
                Logger2.log(Log.INFO, null, null, "onActiveAccountChanged startPopupInterval")
            }
            startPopupInterval()
        }
    }

    /**
     * These three request codes go only to OcrManager, without resultCode and without calling
     * super. All other codes use the base handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 401
                || requestCode == 404
                || requestCode == 1001) {
            OcrManager.getInstance().onActivityResult(this, null, requestCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /** Whether one of the tab bar's slide-in menus (right or left) is shown. */
    fun isSideMenuOpen(): Boolean {
        var isMenuVisible = (mMainTabView.findViewById<View>(
                R.id.maintab_menu_container_parent) as LinearLayout).visibility == View.VISIBLE
        if (!isMenuVisible) {
            isMenuVisible = (mMainTabView.findViewById<View>(
                    R.id.maintab_menu_container_left_parent) as LinearLayout).visibility == View.VISIBLE
        }
        return isMenuVisible
    }

    fun closeSideMenu() {
        mMainTabView.closeMenus()
    }

    /**
     * Popups are always dismissed first. Then each back press undoes one level: an open side menu,
     * then the quick bar, then a non-first tab. Only on tab 0 with nothing open does it send the
     * user to the launcher home screen, which leaves this activity running instead of finishing
     * it.
     */
    override fun onBackPressed() {
        mMainTabView.dismissPopups()
        if (isSideMenuOpen()) {
            closeSideMenu()
        } else if (mMainTabView.isQuickBarVisible()) {
            mMainTabView.hideQuickBar()
        } else if (mMainTabView.findSelectedIndex() != 0) {
            mMainTabView.selectTab(0)
        } else {
            val home = Intent().apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_HOME)
            }
            startActivity(home)
        }
    }

    /**
     * Rotation is handled in place, so the orientation layout is recomputed here instead of when
     * the activity is recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForOrientation()
    }

    /**
     * All lateinit views are bound before setIMain and before the first getHomeFragment call,
     * because getHomeFragment reads mMainTabView and the promotion views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        BadgeNotifier.getInstance().register(this)
        presenter = ViewModelProviders.of(this, MainPresenterFactory())[MainPresenter::class.java]
        mMainTabView = findViewById(R.id.main_tab)
        mMainTabMenuContainer = findViewById(R.id.main_tab_bottom_container)
        mPromotionFloatingViewContainer = findViewById(R.id.floating_container)
        mPromotionFloatingView = findViewById(R.id.floating_logo)
        mPromotionFloatingClose = findViewById(R.id.floating_logo_close)
        mMainTabView.setIMain(this)
        showFragment(getHomeFragment())
        mMainTabView.updateSelectedIcons()

        val config = EverHubEntranceConfig
        val changeIcon = config.shouldShowEntranceIcon()
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "changeIcon = $changeIcon")
        }
        // When the entrance config asks for it, the selected and unselected tab icons are loaded
        // remotely. A RefreshRunnable is then posted after the configured delay.
        if (changeIcon) {
            Glide.with(this).asDrawable()
                    .load(config.getUnselectedUrl())
                    .into(UnselectedIconCallback(this))
            Glide.with(this).asDrawable()
                    .load(config.getSelectedUrl())
                    .into(SelectedIconCallback(this))
            mMainTabView.postDelayed(RefreshRunnable(this), config.getChangeDelay())
        } else {
            mMainTabView.updateSelectedIcons()
        }

        val showPopup = config.shouldShowPopup()
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "showPopup = $showPopup")
        }
        // When no popup is due, the icon is hidden explicitly, so the tab bar does not start with
        // it shown.
        if (showPopup) {
            loadPopupIcons()
            startPopupInterval()
        } else {
            mMainTabView.hidePopupIcon()
        }
        // Runs after the home fragment is shown, because both layout branches resize or reset
        // views owned by that fragment.
        updateLayoutForOrientation()

        val showPrompt = PreferenceHelper.getBoolean(
                this, "sp_home_main_tab_create_note_show_prompt", false)
        info { "showPrompt - $showPrompt" }
        // The tap-target prompt on the create button shows whenever the stored flag is false,
        // which is also its default when the flag was never written.
        if (!showPrompt) {
            val builder = MaterialTapTargetPrompt.Builder(this)
            builder.setTarget(mMainTabView.findViewById<View>(R.id.maintab_menu) as ImageView)
            builder.setFocalRadius(R.dimen.redesign_main_radius)
            builder.setBackgroundColour(resources.getColor(R.color.new_evernote_green))
            builder.setPrimaryTextColour(resources.getColor(R.color.yxcommon_day_ffffff))
            builder.setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
            builder.setAutoDismiss(true)
            builder.setPrimaryText(R.string.redesign_prompt_message)
            builder.setAnimationInterpolator(FastOutSlowInInterpolator())
            builder.setMaxTextWidth(R.dimen.redesign_main_prompt_width)
            builder.setOnHidePromptListener(TaskPromptCallback(this))
            builder.show()
        }

        Tracker2.track("abtest", "redesign", "a", null)
        // The WebSocket service is bound only for logged-in premium accounts. BIND_AUTO_CREATE
        // starts the service if it is not already running.
        if (Global.accountManager().account.isLoggedIn
                && Global.accountManager().account.info().isPremium
                && Global.accountManager().account.isLoggedIn) {
            bindService(Intent(this, WebSocketService::class.java), WebSocketServiceConnection(), BIND_AUTO_CREATE)
        }

        HomeActivity.openLink(this, intent.getStringExtra("ads_clicked_link"))
        // The extra is overwritten with an empty string after use, so a later read of this intent
        // does not open the same link again.
        intent.putExtra("ads_clicked_link", "")

        // Widget OCR is handled directly only on a fresh launch, not when a saved state bundle is
        // passed.
        if (savedInstanceState == null) {
            handleWidgetOcrIntent(intent)
        }

        intent?.let {
            // Queued on mHandler instead of running inline, and it reads this.intent at run time.
            // Its own call to handleWidgetOcrIntent finds the flag already cleared by the direct
            // call above.
            mHandler.post { handleLaunchIntent(intent = this.intent) }
        }
        if (!createdOnce) {
            createdOnce = true
        }
        if (!resumedOnce) {
            resumedOnce = true
        }
    }

    /**
     * Undoes onCreate's work in reverse: the timer and disposables are released and the
     * BadgeNotifier registration is removed before the base class tears down.
     */
    override fun onDestroy() {
        stopPopupInterval()
        compositeDisposable.dispose()
        BadgeNotifier.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * A null intent is ignored. The new intent is passed on directly; getIntent still returns the
     * launching intent because setIntent is not called here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val safeIntent = intent ?: return
        mHandler.post { handleLaunchIntent(safeIntent) }
    }

    /**
     * Takes back the increments onStop made to both show counts and clears the show flag. A stop
     * followed by a restart therefore leaves the counters unchanged; only a stop with no restart
     * keeps the extra count.
     */
    override fun onRestart() {
        super.onRestart()
        if (Global.accountManager().account.isLoggedIn) {
            Pref.EVERHUB_RED_POINT_SHOW_COUNT.increment(-1)
            Pref.EVERHUB_POPUP_SHOW_COUNT.increment(-1)
            Pref.EVERHUB_POPUP_SHOW.value = false
        }
    }

    /**
     * onStop disposes the timer, so resuming a logged-in session reloads the icons and starts a
     * new one. startPopupInterval still applies its own discovery checks.
     */
    override fun onResume() {
        super.onResume()
        if (Global.accountManager().account.isLoggedIn) {
            if (Pref.EVERHUB_POPUP_SHOW.value) {
                Pref.EVERHUB_POPUP_SHOW.value = false
            }
            if (popupIntervalDisposable == null) {
                loadPopupIcons()
                if (Logger2.isLoggable(Log.INFO, null)) {
                    Logger2.log(Log.INFO, null, null, "popup: onResume startPopupInterval")
                }
                startPopupInterval()
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Instance state is intentionally not saved.
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * For logged-in accounts, records when the screen was left and raises both show counts. The
     * timer is always stopped, so it runs only while the activity is between resume and stop.
     */
    override fun onStop() {
        super.onStop()
        if (Global.accountManager().account.isLoggedIn) {
            Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.value = System.currentTimeMillis()
            Pref.EVERHUB_RED_POINT_SHOW_COUNT.increment(1)
            Pref.EVERHUB_POPUP_SHOW_COUNT.increment(1)
            Pref.EVERHUB_POPUP_SHOW.value = true
        }
        stopPopupInterval()
    }

    fun isMainTabVisibleFlag(): Boolean {
        return mMainTabView.visibility == View.VISIBLE
    }

    /**
     * Every call sets the window colors and recomputes the floating promotion entrance, so calling
     * it also changes visible UI state. The entrance needs all of these: the home tab selected, a
     * non-empty "promotion_floating" config, a premium non-business account, the entrance enabled
     * in config and preferences, and the version threshold reached.
     */
    override fun getHomeFragment(): HomeFragment {
        ToolbarUtils.applyWindowColors(this, resources.getColor(R.color.yxcommon_day_fcfcfc))
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        val floatEntranceStr: String = ConfigurationManager.getInstance().getConfig("promotion_floating", "")
        if (mMainTabView.currentPosition == 0
                && !TextUtils.isEmpty(floatEntranceStr)
                && !getAccount().info().isBusinessUser
                && getAccount().info().isPremium
                && ConfigurationManager.getInstance().getConfig("promotion_entrance_enable", false)
                && VersionChecker.isPromotionReached()
                && PromotionPreferenceFragment.isFloatEnabled()) {
            // The enable flag defaults to true. If it is false, the entrance returns only after
            // more than 24 h (86,400,000 ms) since the stored time, and it then turns the flag
            // back on. Each call that shows the entrance also sends a tracking event.
            if (AppPreferences.getDefaultPreferences().getBoolean(promotionFloatingEnableKey, true)) {
                mPromotionFloatingViewContainer.visibility = View.VISIBLE
                Tracker2.track("2020_double_11_promotion", "show_home_lottery_3", "", null)
            } else if (System.currentTimeMillis() - AppPreferences.getDefaultPreferences()
                            .getLong(promotionFloatingTimeKey, 0) > 24 * 3600 * 1000L) {
                mPromotionFloatingViewContainer.visibility = View.VISIBLE
                Tracker2.track("2020_double_11_promotion", "show_home_lottery_3", "", null)
                AppPreferences.getDefaultPreferences()
                        .edit().putBoolean(promotionFloatingEnableKey, true).apply()
            } else {
                mPromotionFloatingViewContainer.visibility = View.GONE
            }
            if (mPromotionFloatingViewContainer.visibility == View.VISIBLE) {
                val floatEntranceJson: String = ConfigurationManager.getInstance().getConfig("promotion_floating", "")
                // The config is expected to be a JSON object with "icon" and "deeplink" strings;
                // optString gives an empty string for a missing key. On a parse error, the stack
                // trace is printed and the container stays visible without new listeners.
                try {
                    val jsonObject = JSONObject(floatEntranceJson)
                    val iconUrl = jsonObject.optString("icon")
                    val deeplinkUrl = jsonObject.optString("deeplink")
                    Glide.with(mPromotionFloatingView).load(iconUrl).into(mPromotionFloatingView)
                    mPromotionFloatingView.setOnClickListener(EntranceClickListener(this, deeplinkUrl))
                    mPromotionFloatingClose.setOnClickListener(DismissClickListener(this))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } else {
            mPromotionFloatingViewContainer.visibility = View.GONE
        }
        return homeFragment!!
    }

    /**
     * Expands the home app bar; any exception is only logged.
     */
    fun refreshSyncPlaceholder() {
        try {
            getHomeFragment().expandAppBar()
        } catch (e: Exception) {
            info(e.toString())
        }
    }

    companion object {

        private const val promotionFloatingTimeKey = "PROMOTION_FLOATING_TIME"
        private const val promotionFloatingEnableKey = "PROMOTION_FLOATING_ENABLE"

        /**
         * The widget action and flag extra that handleWidgetOcrIntent both require.
         */
        private const val EXTRA_FROM_WIDGET_OCR = "extra_from_widget_ocr"
        private const val WIDGET_OCR = "com.evernote.widget.action.WIDGET_OCR"

        // The activity's views and fragment, for the listeners and callbacks that act on them.

        @JvmStatic
        fun mainTabViewOf(activity: MainActivity): MainTabView = activity.mMainTabView

        @JvmStatic
        fun promotionFloatingViewContainerOf(activity: MainActivity): ConstraintLayout =
                activity.mPromotionFloatingViewContainer

        /**
         * Returns null until getHomeFragment has been called once.
         */
        @JvmStatic
        fun homeFragmentOf(activity: MainActivity): HomeFragment? = activity.homeFragment
    }

    /** The activity whose main tabs a posted refresh acts on. */
    class MainTabRefresher(val activity: MainActivity)

    /**
     * Bound in onCreate. Reading any lateinit view before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMainTabView: MainTabView
    private lateinit var mMainTabMenuContainer: LinearLayout
    private lateinit var mPromotionFloatingViewContainer: ConstraintLayout
    private lateinit var mPromotionFloatingView: ImageView
    private lateinit var mPromotionFloatingClose: ImageView
    /**
     * Disposed in onDestroy. After that, RxJava's CompositeDisposable disposes anything added to
     * it right away.
     */
    private val compositeDisposable = CompositeDisposable()
}
