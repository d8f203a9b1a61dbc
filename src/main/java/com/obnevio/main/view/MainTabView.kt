/*
 * Bottom tab bar of the main screen: four tabs, a slide-in create-note menu, a long-press quick
 * bar, and a popup and red point on tab 2. A tablet or large screen in landscape uses the _land
 * views, and every other case uses the portrait views; setLandscapeModel and setPortraitModel
 * refill tabViews and carry the selection over through the views' Boolean tags. selectTab
 * unfocuses tabs through MainTabIconSource, then TabSelectRunnable focuses the new tab, shows its
 * fragment through MainInterface and releases the lock. Tab 2's icon, label and fragment depend on
 * the discovery flags, and downloaded drawables may replace its bundled icons.
 */
package com.obnevio.main.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.utils.isLandscape
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.log2.LogRouter
import app.notebook.NotebookDbUtil
import app.notebook2.PenKitUtils
import app.ocr.OcrManager
import app.ui.AnimationHelper
import app.ui.NoteLauncher
import eventbus.BadgeNotifier
import com.evernote.Pref
import com.evernote.client.Account
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.NoteType
import ij.MenuDataSource
import com.evernote.util.ViewUtils
import com.evernote.util.ActivityUtils
import com.evernote.util.DialogHelper
import com.evernote.util.Global
import com.evernote.util.TabletDetector
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.EverHubEntranceConfig
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.bean.MainRxBean
import com.obnevio.oldEverTask.R
import config.ConfigurationManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.locks.ReentrantLock
import host.MainInterface
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import display.DisplayUtils

/**
 * Handles clicks and long clicks on its own tab, menu and quick bar views through onClick and
 * onLongClick.
 */
class MainTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnLongClickListener, AnkoLogger {

    /**
     * Index of the first tab, and also the fallback when no tab view carries a true tag.
     */
    companion object {
        const val POSITION_P0 = 0
    }

    /**
     * Time of the last tap on the already selected first tab; a second such tap within
     * animDuration (300 ms) posts a MainRxBean with code 2.
     */
    private var lastClickTime: Long = 0
    /**
     * Quick bar container, found once in initViews; while it is visible, tapping it, its not-now
     * button, a tab or the menu button hides it.
     */
    private var qbclContainer: RelativeLayout? = null
    /**
     * Written by TabClickAction only after the new tab's fragment has been shown, so during a
     * selection it still names the previous tab.
     */
    var currentPosition: Int = POSITION_P0
    /**
     * Set from lock.isLocked when an unselected everhub icon arrives. The next tab-2 update in
     * selectTab's subscriber clears it and uses unselectedEverhubIcon instead of the emitted
     * drawable.
     */
    private var locked: Boolean = false
    /**
     * Cached popup drawables for portrait and landscape, kept even while the popup is hidden so
     * updatePopupVisibility and showPopupIcon can apply them later; while a cache is null, those
     * methods leave that popup untouched.
     */
    private var portraitPopupIcon: Drawable? = null
    private var landscapePopupIcon: Drawable? = null
    /**
     * Downloaded tab-2 icons delivered by the Glide targets; refreshTab uses them only when both
     * are present.
     */
    private var unselectedEverhubIcon: Drawable? = null
    private var selectedEverhubIcon: Drawable? = null
    /**
     * Text-note tap-target prompt from showTextNotePrompt; closeMenus finishes it.
     */
    private var prompt: MaterialTapTargetPrompt? = null
    /**
     * Must be set through setIMain before a tab selection completes, because TabClickAction reads
     * it via getMainInterface and reading an unset lateinit throws.
     */
    private lateinit var iMain: MainInterface
    /**
     * Subscription to the open menu's item clicks. showAddMenu disposes and replaces it on each
     * opening, so only the latest handler receives clicks.
     */
    private var disposable: Disposable? = null
    /**
     * Passed as the source arguments to every new-note intent built in this view.
     */
    private var sourceName: String? = ""
    private var sourceId: String? = ""
    /**
     * Taken in selectTab and released by TabClickAction, which is observed on the main thread;
     * only the holding thread may unlock a ReentrantLock, so selectTab has to be called on the
     * main thread.
     */
    private val lock = ReentrantLock()


    /**
     * One slot per tab position, filled from the portrait or landscape ids; a tag of true marks
     * the selected tab. Slots that are not TextViews are searched for the tab-2 label.
     */
    private val tabViews = arrayOfNulls<View>(4)
    /**
     * Underline views shown under the selected tab. setLandscapeModel fills them, setPortraitModel
     * resets all four to null, and the null-safe calls skip empty slots.
     */
    private var tabLines= arrayOfNulls<View>(4)
    /**
     * Per-tab drawables for the focused and unfocused states; refreshTab and updateSelectedIcons
     * fill slot 2 from the id lists, and the internal getters expose both arrays.
     */
    private val focusedIcons = arrayOfNulls<Drawable>(4)
    private val unfocusedIcons = arrayOfNulls<Drawable>(4)

    /**
     * Drawable ids per tab in the order home, search, tab 2, account. The tab-2 id follows the
     * discovery flag when the view is built, and refreshTab recomputes it.
     */
    private val focusedIconIds = arrayListOf(
            R.drawable.ic_main_tab_home_0,
            R.mipmap.ic_main_tab_search_0,
            if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) R.drawable.ic_main_tab_everhub_0 else R.drawable.ic_main_tab_shortcut_0,
            R.drawable.ic_main_tab_account_0)
    private val unfocusedIconIds = arrayListOf(
            R.drawable.ic_main_tab_home_1,
            R.mipmap.ic_main_tab_search_1,
            if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) R.drawable.ic_main_tab_everhub_1 else R.drawable.ic_main_tab_shortcut_1,
            R.drawable.ic_main_tab_account_1)
    /**
     * Position of the tab whose icon, label, popup, red point and fragment follow the discovery
     * setting.
     */
    private val p2Index = 2
    /**
     * Used both as the slide-in duration of the add menu and as the double-tap window in
     * selectTab.
     */
    private val animDuration = 300L

    /**
     * The orientation model call at the end fills tabViews, wires their listeners and ends with
     * selectTab on the first tab, so initViews must run before it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)

        initViews()

        // This test (tablet or large screen, in landscape) chooses the _land views throughout; a
        // phone in landscape still uses the portrait views.
        if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
            setLandscapeModel()
        } else {
            setPortraitModel()
        }
    }

    private fun initViews() {
        // Tab 2 shows the everhub label only when discovery is enabled and the
        // discovery_feed_visible config is true; otherwise it is the shortcut tab.
        findViewById<TextView>(R.id.maintab_p2_tv).text = if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) resources.getString(R.string.main_tab_everhub) else resources.getString(R.string.main_tab_shortcut)

        // Both menu buttons go through onClick to showAddMenu, and through the long-click
        // listeners set below to the quick bar.
        findViewById<ImageView>(R.id.maintab_menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.maintab_menu_land).setOnClickListener(this)

        // Tapping any gray backdrop behind the open menu closes the menu, in either orientation.
        findViewById<View>(R.id.maintab_bg_gray).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeMenus()
            }
        })
        findViewById<View>(R.id.maintab_bg_gray_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeMenus()
            }
        })
        findViewById<View>(R.id.maintab_bg_gray_bottom).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeMenus()
            }
        })
        findViewById<View>(R.id.maintab_bg_gray_bottom_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeMenus()
            }
        })
        // The new-note buttons skip the menu. They hide every menu view at once, build an intent
        // for the first MenuDataSource entry and take the account from the button's view;
        // launchCreateNote uses the default account instead.
        findViewById<ImageView>(R.id.maintab_menu_new_note_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideMenuViews()
                val sourceGraph = NoteLauncher
                val intent = sourceGraph.buildNewNoteIntent(context, Intent(), MenuDataSource[0], true, sourceName, sourceId)
                sourceGraph.applyNotebookGuid(intent)
                Global.accountManager().putAccountInIntent(intent!!, ViewUtils.accountFromView(findViewById<ImageView>(R.id.maintab_menu_new_note_left)))
                ActivityUtils.startActivityWithTransition(context, intent, findViewById<ImageView>(R.id.maintab_menu_new_note_left))
            }
        })
        findViewById<ImageView>(R.id.maintab_menu_new_note).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideMenuViews()
                val sourceGraph = NoteLauncher
                val intent = sourceGraph.buildNewNoteIntent(context, Intent(), MenuDataSource[0], true, sourceName, sourceId)
                sourceGraph.applyNotebookGuid(intent)
                Global.accountManager().putAccountInIntent(intent!!, ViewUtils.accountFromView(findViewById<ImageView>(R.id.maintab_menu_new_note)))
                ActivityUtils.startActivityWithTransition(context, intent, findViewById<ImageView>(R.id.maintab_menu_new_note))
            }
        })
        qbclContainer = findViewById<RelativeLayout>(R.id.qbcl_container)
        // Tapping anywhere on the quick bar container hides it, through onClick.
        qbclContainer!!.setOnClickListener(this)

        findViewById<ImageView>(R.id.maintab_menu).setOnLongClickListener(this)
        findViewById<ImageView>(R.id.maintab_menu_land).setOnLongClickListener(this)
        // Customize hides the bar and opens QuickNoteConfigActivity; not-now only hides the bar.
        findViewById<TextView>(R.id.qbcl_customize).setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now).setOnClickListener(this)
    }

    /**
     * Receives the (view, type) pairs that showAddMenu subscribes to from the menu's itemClicks,
     * and starts the matching note creation.
     */
    inner class MenuItemClickHandler : (View, NoteType) -> Unit {

        override fun invoke(menuItem: View, item: NoteType) {

            when (item) {
                // When PenKitUtils reports availability and HANDWRITING_FIRST_SHOW is still true,
                // a dialog asks once which pen engine to use. The choice is stored in the penkit
                // enable pref, and later taps reuse it without a dialog.
                NoteType.HANDWRITING -> {
                    if (PenKitUtils.checkAvailability(context) && Pref.HANDWRITING_FIRST_SHOW.value) {
                        DialogHelper.createPenkitSelectDialog(context, object : DialogHelper.PenkitDialogListener {
                            // Each dialog button clears the first-show flag before launching, so
                            // the dialog appears only once.
                            override fun onObnevioSelected() {
                                Pref.HANDWRITING_FIRST_SHOW.value = false
                                Pref.HUAWEI_PENKIT_ENABLE.value = false
                                PenKitUtils.setEnabled(Pref.HUAWEI_PENKIT_ENABLE.value)
                                Tracker2.trackEvent("handwriting", "create_handwriting_note", "northwind", 0L)
                                launchCreateNote(item, menuItem)
                            }

                            override fun onPenkitSelected() {
                                Pref.HANDWRITING_FIRST_SHOW.value = false
                                Pref.HUAWEI_PENKIT_ENABLE.value = true
                                PenKitUtils.setEnabled(Pref.HUAWEI_PENKIT_ENABLE.value)
                                Tracker2.trackEvent("handwriting", "create_handwriting_note", "huawei", 0L)
                                launchCreateNote(item, menuItem)
                            }
                        }).show()
                    } else {
                        PenKitUtils.setEnabled(Pref.HUAWEI_PENKIT_ENABLE.value)
                        if (Pref.HUAWEI_PENKIT_ENABLE.value)
                            Tracker2.trackEvent("handwriting", "create_handwriting_note", "huawei", 0L)
                        else
                            Tracker2.trackEvent("handwriting", "create_handwriting_note", "northwind", 0L)
                        launchCreateNote(item, menuItem)
                    }
                }
                // OCR starts through OcrManager with the host activity and empty arguments, not
                // through launchCreateNote.
                NoteType.OCR -> OcrManager.getInstance().startOcrForNote(getActivity(), "", "")
                NoteType.SUPER_NOTE -> {
                    Tracker2.trackEventWithParams("supernote", "new_supernote", "android_entrance", null)
                    launchCreateNote(item, menuItem)
                }
                else -> launchCreateNote(item, menuItem)
            }
            // Runs right after dispatch, so while the handwriting dialog is open the menu is
            // already closed, and the note launches later from the dialog callback.
            closeMenus()
        }
    }

    /**
     * Builds the new-note intent for type with the default account and starts it with a transition
     * from view. The return inside runCatching gives true on success; any exception thrown on the
     * way is caught and gives false.
     */
    fun launchCreateNote(type: NoteType, view: View): Boolean {
        val res = runCatching {
            val sourceGraph = NoteLauncher
            val intent = sourceGraph.buildNewNoteIntent(context, Intent(), type, true, sourceName, sourceId)
            sourceGraph.applyNotebookGuid(intent)
            Global.accountManager().putAccountInIntent(intent!!, Global.defaultAccount())
            ActivityUtils.startActivityWithTransition(context, intent, view)
            return true
        }
        return res.isSuccess
    }

    /**
     * True only when the slot holds a view whose tag is true; an empty slot or an untagged view
     * counts as unselected.
     */
    private fun isTabSelected(index: Int): Boolean {
        return tabViews[index]?.let { it.tag != null && it.tag as Boolean } ?: false
    }

    /**
     * Copies tab 2's label text and top drawable from the view that held tab 2 before an
     * orientation switch to the new view. The old view may hold either label id, so both are
     * tried; with no old view, as on the first call from init, nothing happens.
     */
    private fun copyP2Label(p2: View?) {
        p2 ?: return

        val context = this.context

        val oldP0Label = p2.findViewById<TextView>(R.id.maintab_p2_tv)
                ?: p2.findViewById<TextView>(R.id.maintab_p2_land_tv) ?: return

        val text = oldP0Label.text
        // Index 1 of compoundDrawables is the top drawable, where the tab icons sit.
        val icon = oldP0Label.compoundDrawables[1]

        tabViews[p2Index]?.let { p2View ->
            if (p2View is RelativeLayout) {
                val newP0Label = if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape())
                    p2View.findViewById<TextView>(R.id.maintab_p2_land_tv)
                else
                    p2View.findViewById<TextView>(R.id.maintab_p2_tv)
                if (newP0Label != null) {
                    newP0Label.text = text

                    // setCompoundDrawables draws with the drawable's existing bounds, so the
                    // bounds are set first; the other setBounds calls before setCompoundDrawables
                    // in this view are there for the same reason.
                    icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
                    newP0Label.setCompoundDrawables(null, icon, null, null)
                }
            }
        }
    }

    /**
     * Adjusts the quick bar only while it is visible: a 50dp left margin in the landscape tablet
     * layout, 0 otherwise.
     */
    private fun updateLandscapeMargin() {
        if (qbclContainer != null && qbclContainer!!.visibility == View.VISIBLE) {
            val params = qbclContainer!!.layoutParams as RelativeLayout.LayoutParams
            val left = if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape())
                NotebookDbUtil.dpToPx(context, 50)
            else
                0
            params.setMargins(left, 0, 0, 0)
            qbclContainer!!.layoutParams = params
        }
    }

    /**
     * Hides without animation; null views and views already GONE are skipped.
     */
    private fun hideViews(vararg views: View?) {
        for (v in views) {
            if (v != null && v.visibility != View.GONE) {
                v.visibility = View.GONE
            }
        }
    }

    /**
     * While the quick bar is showing, a menu tap only hides it. Otherwise the menu for the current
     * layout is filled from MenuDataSource and resubscribed, then it slides in while the backdrops
     * fade in. In portrait, the first-text-note prompt is chained to the end of the backdrop fade.
     */
    private fun showAddMenu() {
        if (isQuickBarVisible()) {
            hideQuickBar()
            return
        }
        val hideIndex: Int
        val params: android.view.ViewGroup.LayoutParams

        if (findViewById<FlowLayout>(R.id.maintab_menu_container_left).childCount > 0) {
            findViewById<FlowLayout>(R.id.maintab_menu_container_left).removeAllViews()
        }

        val menuItems: List<NoteType> = MenuDataSource
        // Used to find the prompt's target; it is -1 when TEXT is missing, and
        // ViewGroup.getChildAt returns null for -1, so no prompt is shown.
        hideIndex = menuItems.indexOf(NoteType.TEXT)

        if (((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape())) {
            val maxWidth = DisplayUtils.dpToPx(context, 324f) / 4
            val height = DisplayUtils.dpToPx(context, 90f)
            params = android.view.ViewGroup.LayoutParams(maxWidth, height)
        } else {
            val screenWidth = Math.min(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels)
            val paddingLeft = NotebookDbUtil.dpToPx(context, 20)
            val paddingRight = NotebookDbUtil.dpToPx(context, 20)
            val maxWidth = (screenWidth - paddingLeft - paddingRight) / 4
            val height = DisplayUtils.dpToPx(context, 90f)
            params = android.view.ViewGroup.LayoutParams(maxWidth, height)
        }
        // A fresh handler for each opening; the old click subscription is disposed before the new
        // one is made, so a click is never handled twice.
        val itemClickHandler = MenuItemClickHandler()
        if (((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape())) {
            val mainMenu = findViewById<MainMenu>(R.id.main_tab_menu_view_left)
            // Landscape passes 368dp as the item width, so cells created afterwards are 92dp wide
            // (368 / 4).
            mainMenu.setData(menuItems, NotebookDbUtil.dpToPx(context, 368))
            mainMenu?.apply {
                scrollToTop()
                disposable?.dispose()
                disposable = itemClicks.subscribe {
                    itemClickHandler.invoke(it.first, it.second)
                }
            }
        } else {
            val mainMenu = findViewById<MainMenu>(R.id.main_tab_menu_view)
            // In portrait the item width is the shorter screen side minus 37dp, the same value
            // MainMenu computes itself; e.g. 1080px with 37dp = 111px gives 969px and 242px cells,
            // while the view itself becomes 990px, 30dp narrower than that side.
            mainMenu.setData(menuItems, Math.min(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels) - NotebookDbUtil.dpToPx(context, 37))
            findViewById<MainMenu>(R.id.main_tab_menu_view).layoutParams.width =
                    Math.min(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels) - NotebookDbUtil.dpToPx(context, 30)
            // Setting layoutParams again makes the view request a new layout with the changed
            // width.
            findViewById<MainMenu>(R.id.main_tab_menu_view).layoutParams = findViewById<MainMenu>(R.id.main_tab_menu_view).layoutParams
            mainMenu?.apply {
                scrollToTop()
                disposable?.dispose()
                disposable = itemClicks.subscribe {
                    itemClickHandler.invoke(it.first, it.second)
                }
            }
        }

        if (((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape())) {
            val slideInAnim = AnimationHelper.loadAnimation(context, R.anim.slide_in_left_maintab)
            // fillAfter keeps the last frame of the slide after it ends.
            slideInAnim!!.fillAfter = true
            slideInAnim.duration = animDuration
            slideInAnim.interpolator = BounceInterpolator(1.0f)
            findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).startAnimation(slideInAnim)
            AnimationHelper.clearOnEnd(findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent))
            findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).visibility = View.VISIBLE
            // In landscape, the backdrops and the left new-note button fade in together with the
            // menu, and no prompt is chained.
            val viewToFadeIn = arrayOf(findViewById<View>(R.id.maintab_bg_gray_bottom_left),
                    findViewById<View>(R.id.maintab_bg_gray_left),
                    findViewById<ImageView>(R.id.maintab_menu_new_note_left))
            fadeInViews(*viewToFadeIn)
        } else {
            val slideInAnim = AnimationHelper.loadAnimation(context, R.anim.slide_in_bottom_maintab)
            slideInAnim!!.fillAfter = true
            slideInAnim.duration = animDuration
            slideInAnim.interpolator = BounceInterpolator(1.0f)
            findViewById<LinearLayout>(R.id.maintab_menu_container_parent).startAnimation(slideInAnim)
            AnimationHelper.clearOnEnd(findViewById<LinearLayout>(R.id.maintab_menu_container_parent))
            findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility = View.VISIBLE
            fadeInViews(findViewById<View>(R.id.maintab_bg_gray), findViewById<View>(R.id.maintab_bg_gray_bottom))

            val newNoteButton = findViewById<ImageView>(R.id.maintab_menu_new_note)
            // The portrait new-note button appears at once, without fading; closeMenus hides it
            // when the backdrop fade-out ends.
            newNoteButton.visibility = View.VISIBLE

            val v = findViewById<View>(R.id.maintab_bg_gray)
            val fadeAnimation = v.animation
            // The backdrop has an animation when fadeInViews has just started one, which it does
            // only for a backdrop that was not yet visible; the listener calls showTextNotePrompt
            // when that fade ends.
            if (fadeAnimation != null) {
                fadeAnimation.setAnimationListener(object : Animation.AnimationListener {

                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        showTextNotePrompt(hideIndex)
                    }
                })
            }
        }
        // Tracked on each opening, but not when the tap only hid the quick bar.
        Tracker2.trackEventWithParams("note", "click_add", " ", null)
    }

    /**
     * Shows the create-first-text-note prompt on the menu item at index while
     * PROMPT_CREATE_FIRST_TEXT_NOTE is true. A missing child or icon view means no prompt, and any
     * exception is printed and swallowed.
     */
    private fun showTextNotePrompt(index: Int) {
        try {
            val isCreateFirstTextNote = Pref.PROMPT_CREATE_FIRST_TEXT_NOTE.value
            info("showTextNotePrompt: isCreateFirstTextNote = $isCreateFirstTextNote")
            if (isCreateFirstTextNote) {
                val target: View? = if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
                    findViewById<FlowLayout>(R.id.maintab_menu_container_left)?.let {
                        it.getChildAt(index)
                    }
                } else {
                    findViewById<FlowLayout>(R.id.maintab_menu_container_left)?.let {
                        it.getChildAt(index)
                    }
                }
                val icon = target?.findViewById<View>(R.id.icon)
                if (icon != null) {
                    // The prompt is anchored to the item's icon and calls MainTabPromptListener
                    // when it hides.
                    val sb = MaterialTapTargetPrompt.Builder(getActivity())
                    sb.setTarget(icon)
                    sb.setFocalRadius(R.dimen.redesign_text_note_focal_radius)
                    sb.setFocalPadding(R.dimen.redesign_24_dp)
                    sb.setBackgroundColour(context.resources.getColor(R.color.new_evernote_green))
                    sb.setPrimaryTextColour(context.resources.getColor(R.color.yxcommon_day_ffffff))
                    sb.setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
                    sb.setAutoFinish(true)
                    sb.setPrimaryText(R.string.redesign_prompt_create_text_note)
                    sb.setAnimationInterpolator(FastOutSlowInInterpolator())
                    sb.setMaxTextWidth(R.dimen.redesign_main_prompt_width)
                    sb.setOffsetX(DisplayUtils.dpToPx(context, 45f))
                    sb.setOffsetY(DisplayUtils.dpToPx(context, 60f))
                    sb.setOnHidePromptListener(MainTabPromptListener())
                    // Kept so closeMenus can finish it.
                    prompt = sb.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

    }

    /**
     * Fades in only views that are not yet VISIBLE, so a repeated call does not restart their
     * animation.
     */
    private fun fadeInViews(vararg views: View?) {
        views
                .filterNotNull()
                .filter { it.visibility != View.VISIBLE }
                .forEach {
                    it.startAnimation(AnimationHelper.loadAnimation(context, R.anim.fade_in_maintab))
                    it.visibility = View.VISIBLE
                    AnimationHelper.clearOnEnd(it)
                }
    }

    /**
     * Starts the fade-out and sets GONE at once; views already GONE are skipped. When clr is false
     * the animation stays on the view, and closeMenus relies on this to attach its end listeners.
     */
    private fun fadeOutViews(views: Array<View?>, clr: Boolean) {
        for (view in views) {
            if (view != null && view.visibility != View.GONE) {
                view.startAnimation(AnimationHelper.loadAnimation(context, R.anim.fade_out_maintab))
                view.visibility = View.GONE
                if (clr) AnimationHelper.clearOnEnd(view)
            }
        }
    }

    /**
     * Applies the same margin rule as updateLandscapeMargin and then fades the bar in; nothing
     * happens if the container was not found.
     */
    private fun showQuickBarLayout() {
        qbclContainer?.run {
            val params = layoutParams as RelativeLayout.LayoutParams
            val leftMargin = if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
                NotebookDbUtil.dpToPx(context, 50)
            } else {
                0
            }
            params.setMargins(leftMargin, 0, 0, 0)
            qbclContainer!!.layoutParams = params
            fadeInViews(qbclContainer)
        }
    }

    /**
     * Shows tab 2's popup only when discovery is on and EverHubEntranceConfig allows it, using the
     * icon cached for the current orientation; if that icon is not cached yet, neither container
     * changes. In every other case both containers are hidden.
     */
    fun updatePopupVisibility() {

        val showPopup = EverHubEntranceConfig.shouldShowPopup()
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(Log.INFO, null, null, "app_router" + "handlePopup showPopup = $showPopup")
        }

        val p2PopupView = findViewById<View>(R.id.maintab_p2_popup_container)
        val p2PopupViewLand = findViewById<View>(R.id.maintab_p2_popup_container_land)
        if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) {
            if (showPopup) {
                // Phones use the portrait popup in either orientation.
                if (TabletDetector.isTablet() || TabletDetector.isLargeScreen()) {
                    if (context.isLandscape()) {
                        landscapePopupIcon?.let {
                            setLandscapePopupIcon(it)
                            p2PopupViewLand?.visibility = View.VISIBLE
                            p2PopupView?.visibility = View.GONE
                        }
                    } else {
                        portraitPopupIcon?.let {
                            setPortraitPopupIcon(it)
                            p2PopupView?.visibility = View.VISIBLE
                            p2PopupViewLand?.visibility = View.GONE
                        }
                    }
                } else {
                    portraitPopupIcon?.let {
                        setPortraitPopupIcon(it)
                        p2PopupView?.visibility = View.VISIBLE
                        p2PopupViewLand?.visibility = View.GONE
                    }
                }
            } else {
                p2PopupView?.visibility = View.GONE
                p2PopupViewLand?.visibility = View.GONE
            }
        } else {
            p2PopupView?.visibility = View.GONE
            p2PopupViewLand?.visibility = View.GONE
        }
    }

    /**
     * Returns without touching the red points when discovery is off; refreshTab hides them in that
     * case.
     */
    fun updateRedPoint () {
        if (!(DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)))
            return
        (if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
            findViewById<ImageView>(R.id.maintab_p2_land_red_point)
        } else {
            findViewById<ImageView>(R.id.maintab_p2_red_point)
        })?.run {
            val showRedPoint = EverHubEntranceConfig.shouldShowRedPoint()
            if (LogRouter.isLoggable(Log.INFO, null)) {
                LogRouter.log(Log.INFO, null, null, "app_router" + "showRedPoint = $showRedPoint")
            }
            // Only the red point of the current orientation is updated; the other one keeps its
            // last state.
            visibility = if (showRedPoint) View.VISIBLE else View.GONE
        }
    }

    /**
     * Clears and hides the popup of the current orientation only.
     */
    fun hidePopupIcon() {
        if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
            val p2PopupViewLand = findViewById<View>(R.id.maintab_p2_popup_container_land)
            val p2PopupIconViewLand = findViewById<ImageView>(R.id.maintab_p2_popup_land)
            p2PopupIconViewLand?.setImageDrawable(null)
            p2PopupViewLand?.visibility = View.GONE
        } else {
            val p2PopupView = findViewById<View>(R.id.maintab_p2_popup_container)
            val p2PopupIconView = findViewById<ImageView>(R.id.maintab_p2_popup)
            p2PopupIconView?.setImageDrawable(null)
            p2PopupView?.visibility = View.GONE
        }
    }

    fun isQuickBarVisible(): Boolean {
        // False when the container was not found.
        return qbclContainer?.let { return@let it.visibility == View.VISIBLE } ?: false
    }

    /**
     * Walks the ContextWrapper chain until it reaches an Activity; returns null when the chain
     * ends without one.
     */
    fun getActivity(): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Returns the first slot whose tag is true, or POSITION_P0 when no slot has one.
     */
    fun findSelectedIndex(): Int {
        for (i in 0..3) {
            if (tabViews[i]?.tag != null && tabViews[i]?.tag as Boolean) {
                return i
            }
        }
        return POSITION_P0
    }

    /**
     * Applies tab 2's icon and label for the current settings. The downloaded everhub icons are
     * used only when the entrance icon is enabled, discovery is on and both drawables have
     * arrived; otherwise the id lists and icon caches for slot 2 are recomputed from the discovery
     * flag. The red point and popup are then refreshed, or hidden when discovery is off.
     */
    fun refreshTab(account: Account?) {
        val icon: Drawable?
        if (EverHubEntranceConfig.shouldShowEntranceIcon() && (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) && unselectedEverhubIcon != null && selectedEverhubIcon != null) {
            icon = if (isTabSelected(p2Index)) {
                selectedEverhubIcon
            } else {
                unselectedEverhubIcon
            }

        } else {
            // updateSelectedIcons reads these ids, so rewriting them here keeps it in step with
            // the current flag.
            focusedIconIds[p2Index] = if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) {
                R.drawable.ic_main_tab_everhub_0
            } else {
                R.drawable.ic_main_tab_shortcut_0
            }

            unfocusedIconIds[p2Index] = if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) {
                R.drawable.ic_main_tab_everhub_1
            } else {
                R.drawable.ic_main_tab_shortcut_1
            }

            resources.getDrawable(focusedIconIds[p2Index]).let {
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                focusedIcons[p2Index] = it
            }

            resources.getDrawable(unfocusedIconIds[p2Index]).let {
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                unfocusedIcons[p2Index] = it
            }

            icon = if (isTabSelected(p2Index)) {
                focusedIcons[p2Index]
            } else {
                unfocusedIcons[p2Index]
            }
        }

        val p2 = tabViews[p2Index]

        icon?.let { drawable ->
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            p2?.let { p2View ->
                (if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
                    p2View.findViewById<TextView>(R.id.maintab_p2_land_tv)
                } else {
                    p2View.findViewById<TextView>(R.id.maintab_p2_tv)
                }).apply {
                    setCompoundDrawables(null, drawable, null, null)
                    text = if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) {
                        resources.getString(R.string.main_tab_everhub)
                    } else {
                        resources.getString(R.string.main_tab_shortcut)
                    }
                }
                tabViews[p2Index] = p2
            }
        }


        // With discovery off, the red point of the current orientation is hidden and the popup
        // icon cleared directly, because updateRedPoint would return early.
        if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) {
            updateRedPoint()
            updatePopupVisibility()
        } else {
            (if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
                findViewById<ImageView>(R.id.maintab_p2_land_red_point)
            } else {
                findViewById<ImageView>(R.id.maintab_p2_red_point)
            })?.run {
                visibility = View.GONE
            }
            hidePopupIcon()
        }
    }

    /**
     * Reloads tab 2's bundled icons from the id lists and applies the focused or unfocused one,
     * replacing any downloaded icon; it does nothing when discovery is off. The Glide targets call
     * it when a download fails, RefreshRunnable calls it directly, and exceptions are printed and
     * swallowed.
     */
    fun updateSelectedIcons() {

        try {

            if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)) {
                val p2 = tabViews[p2Index]

                p2?.let {
                    (if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
                        it.findViewById<TextView>(R.id.maintab_p2_land_tv)
                    } else {
                        it.findViewById<TextView>(R.id.maintab_p2_tv)
                    })?.run {

                        val drawableFocused = resources.getDrawable(focusedIconIds[p2Index])
                        drawableFocused.setBounds(0, 0,
                                drawableFocused.minimumWidth,
                                drawableFocused.minimumHeight)
                        focusedIcons[p2Index] = drawableFocused
                        val drawableUnFocus = resources.getDrawable(unfocusedIconIds[p2Index])
                        drawableUnFocus.setBounds(0, 0,
                                drawableUnFocus.minimumWidth,
                                drawableUnFocus.minimumHeight)
                        unfocusedIcons[p2Index] = drawableUnFocus

                        // The tab's tag, which marks the selected tab, chooses the icon.
                        if (isTabSelected(p2Index)) {
                            setCompoundDrawables(null, drawableFocused, null, null)
                        } else {
                            setCompoundDrawables(null, drawableUnFocus, null, null)
                        }
                    }
                }
            }


        }catch (e: Exception) { e.printStackTrace() }

    }

    /**
     * Like updatePopupVisibility but without asking EverHubEntranceConfig, so the popup shows
     * whenever discovery is on and the icon for the current orientation is cached.
     */
    fun showPopupIcon() {
        if (!(DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false))) return

        val p2PopupView = findViewById<View>(R.id.maintab_p2_popup_container)
        val p2PopupViewLand = findViewById<View>(R.id.maintab_p2_popup_container_land)
        if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
            val p2PopupIconViewLand = findViewById<ImageView>(R.id.maintab_p2_popup_land)
            landscapePopupIcon?.let {
                p2PopupIconViewLand?.setImageDrawable(it)
                p2PopupViewLand?.visibility = View.VISIBLE
                p2PopupView?.visibility = View.GONE
            }
        } else {
            val p2PopupIconView = findViewById<ImageView>(R.id.maintab_p2_popup)
            portraitPopupIcon?.let {
                p2PopupIconView?.setImageDrawable(it)
                p2PopupView?.visibility = View.VISIBLE
                p2PopupViewLand?.visibility = View.GONE
            }
        }
    }

    /**
     * Each tab id has a portrait and a landscape variant, and both select the same position.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.maintab_p0, R.id.maintab_p0_land -> selectTab(POSITION_P0)
            R.id.maintab_p1, R.id.maintab_p1_land -> selectTab(1)
            R.id.maintab_p2, R.id.maintab_p2_land -> selectTab(2)
            R.id.maintab_p3, R.id.maintab_p3_land -> selectTab(3)
            R.id.maintab_menu, R.id.maintab_menu_land -> showAddMenu()
            R.id.qbcl_customize -> {
                hideQuickBar()
                context.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
            R.id.qbcl_not_now -> hideQuickBar()
            R.id.qbcl_container -> hideQuickBar()
        }
    }

    /**
     * Returning true consumes the long press, so the menu button's click does not also fire and
     * open the add menu.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.maintab_menu, R.id.maintab_menu_land -> showQuickBarLayout()
        }

        return true
    }

    /**
     * Selects a tab, unless the quick bar is visible, in which case the tap only hides the bar.
     * Selection takes the lock and runs MainTabIconSource on the io scheduler; on the main thread,
     * each emitted (index, drawable) pair makes that tab unfocused, with gray text, tag false and
     * its line hidden. When that completes, TabSelectRunnable focuses the new tab and shows its
     * fragment.
     */
    fun selectTab(index: Int) {
        if (isQuickBarVisible()) {
            hideQuickBar()
            return
        }

        // Don't re-select the active tab
        if (isTabSelected(index)) {

            // A quick second tap on the first tab scrolls it to top
            if (index == POSITION_P0) {

                // E.g. taps at 10,000 ms and 10,250 ms are 250 ms apart, under animDuration (300),
                // so the second tap posts the scroll; a tap 400 ms later does not post it, but
                // still becomes the new reference time.
                val now = System.currentTimeMillis()
                if (now - lastClickTime < animDuration) {

                    // Scroll to top
                    val rxBean = MainRxBean()
                    rxBean.code = 2
                    BadgeNotifier.getInstance().post(rxBean)
                }

                // Save clicked time
                lastClickTime = now
            }

            return
        }

        // Moving to any tab except the first closes the activity's side menu if it is open.
        if (index != POSITION_P0 && context is MainActivity) {
            val activity = context as MainActivity
            if (activity.isSideMenuOpen()) {
                activity.closeSideMenu()
            }
        }

        // Each call raises the lock's hold count and each completed TabClickAction lowers it
        // again. While the lock is held, an arriving unselected everhub icon sets locked.
        lock.lock()

        // Read here on the main thread and passed to the icon source.
        val qbclShown = EverHubEntranceConfig.shouldShowEntranceIcon()

        // Errors pass through MainTabUnfocusErrorHandler and then reach ErrorIgnoringConsumer;
        // TabSelectRunnable runs only when the chain completes.
        Observable.create<Pair<Int, Drawable>>(MainTabIconSource(this, index, qbclShown))
                .doOnError(MainTabUnfocusErrorHandler(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair ->
                    tabViews[pair.first]?.let { view ->

                        if (view is TextView) {

                            // Plain TextView tabs take the emitted drawable and gray text
                            // directly.
                            view.setCompoundDrawables(null, pair.second, null, null)
                            view.setTextColor(resources.getColor(R.color.gray_b4))
                        } else {
                            // Any other view is tab 2's layout, so its label for the current
                            // orientation is updated instead.
                            val p2Text = if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
                                view.findViewById<TextView>(R.id.maintab_p2_land_tv)
                            } else {
                                view.findViewById<TextView>(R.id.maintab_p2_tv)
                            }
                            // An unselected everhub icon that arrived during a selection replaces
                            // the emitted drawable once, and locked is then cleared.
                            if (locked) {
                                locked = false
                                p2Text.setCompoundDrawables(null, if (unselectedEverhubIcon != null) unselectedEverhubIcon else pair.second, null, null)
                            } else {
                                p2Text.setCompoundDrawables(null, pair.second, null, null)
                            }
                            p2Text.setTextColor(resources.getColor(R.color.gray_b4))
                        }

                        // isTabSelected and the orientation switches read this tag to find the
                        // selection.
                        view.tag = false
                    }
                    tabLines[pair.first]?.visibility = View.GONE
                }, ErrorIgnoringConsumer.INSTANCE, TabSelectRunnable(this, index))

        // Selecting tab 2 dismisses its popup and red point right away, without waiting for the
        // icon chains.
        if (index == p2Index) {
            dismissPopups()
        }
    }

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    fun setIMain(i: MainInterface) {
        iMain = i
    }

    /**
     * Switches to the landscape tab set: the portrait container is hidden, and the landscape one
     * is shown unless directToggle is false. The selected index is read from the old views' tags
     * before the slots are refilled, because the tags live on the view objects; e.g. with tab 3
     * selected in portrait, tab 3 is selected again on the landscape views.
     */
    fun setLandscapeModel(directToggle: Boolean = true) {
        findViewById<ConstraintLayout>(R.id.maintab_container).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility = if (directToggle) View.VISIBLE else View.GONE

        // Retrieve selected index
        var selectedIndex = POSITION_P0
        while (selectedIndex < 4) {
            if (tabViews[selectedIndex]?.tag != null && tabViews[selectedIndex]?.tag as Boolean) {
                break
            }
            selectedIndex++
        }
        // When no tab is tagged, as on the first call, the first tab is used.
        if (selectedIndex >= 4) {
            selectedIndex = POSITION_P0
        }

        // Update tab views for new model
        for (i in 0..3) {
            when (i) {
                0 -> {
                    tabViews[0] = findViewById<View>(R.id.maintab_p0_land)
                    tabLines[0] = findViewById<View>(R.id.maintab_p0_land_line)
                }
                1 -> {
                    tabViews[1] = findViewById<View>(R.id.maintab_p1_land)
                    tabLines[1] = findViewById<View>(R.id.maintab_p1_land_line)
                }
                2 -> {
                    val p2 = tabViews[2]
                    tabViews[2] = findViewById<View>(R.id.maintab_p2_land)
                    tabLines[2] = findViewById<View>(R.id.maintab_p2_land_line)

                    // Needs the old tab-2 view, saved before its slot was overwritten.
                    copyP2Label(p2)
                }
                3 -> {
                    tabViews[3] = findViewById<View>(R.id.maintab_p3_land)
                    tabLines[3] = findViewById<View>(R.id.maintab_p3_land_line)
                }
            }
            // Each new view gets this view as its click listener, so onClick maps it to selectTab.
            tabViews[i]?.setOnClickListener(this)
        }

        // The red point, popup and quick bar margin are reapplied for the new orientation, then
        // the remembered tab is selected and any open menu is hidden without animation.
        updateRedPoint()
        updatePopupVisibility()
        updateLandscapeMargin()
        selectTab(selectedIndex)

        hideMenuViews()
    }

    /**
     * Caches the landscape popup icon with its bounds set. It is shown right away only when the
     * popup is allowed, discovery is on and the landscape tablet layout is active.
     */
    fun setLandscapePopupIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        landscapePopupIcon = drawable

        if (!EverHubEntranceConfig.shouldShowPopup()) return
        if (!(DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false))) return

        if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
            val p2PopupViewLand = findViewById<View>(R.id.maintab_p2_popup_container_land)
            val p2PopupIconViewLand = findViewById<ImageView>(R.id.maintab_p2_popup_land)
            p2PopupIconViewLand?.setImageDrawable(drawable)
            p2PopupViewLand?.visibility = View.VISIBLE
        }
    }

    /**
     * Does the same steps as setLandscapeModel, but on the portrait ids and without underline
     * views.
     */
    fun setPortraitModel(directToggle: Boolean = true) {
        findViewById<ConstraintLayout>(R.id.maintab_container).visibility = if (directToggle) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility = View.GONE

        var selectedIndex = POSITION_P0
        while (selectedIndex < 4) {
            if (tabViews[selectedIndex]?.tag != null && tabViews[selectedIndex]?.tag as Boolean) {
                break
            }
            selectedIndex++
        }
        if (selectedIndex >= 4) {
            selectedIndex = POSITION_P0
        }

        for (i in 0..3) {
            when (i) {
                0 -> tabViews[0] = findViewById<View>(R.id.maintab_p0)
                1 -> tabViews[1] = findViewById<View>(R.id.maintab_p1)
                2 -> {
                    val p2 = tabViews[2]
                    tabViews[2] = findViewById<View>(R.id.maintab_p2)
                    copyP2Label(p2)
                }
                3 -> tabViews[3] = findViewById<View>(R.id.maintab_p3)
            }
            tabViews[i]?.setOnClickListener(this)
        }

        updateRedPoint()
        updatePopupVisibility()
        updateLandscapeMargin()
        // Reset after the refresh calls and before selectTab, so the unfocus and focus steps find
        // no underline in portrait.
        tabLines = arrayOfNulls<View>(4)

        selectTab(selectedIndex)

        hideMenuViews()
    }

    /**
     * Caches the portrait popup icon and shows it at once when the popup is allowed, discovery is
     * on and the portrait layout is active; a phone in landscape counts as portrait.
     */
    fun setPortraitPopupIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        portraitPopupIcon = drawable

        if (!EverHubEntranceConfig.shouldShowPopup()) return
        if (!(DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false))) return

        if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) return

        val p2PopupView = findViewById<View>(R.id.maintab_p2_popup_container)
        val p2PopupIconView = findViewById<ImageView>(R.id.maintab_p2_popup)
        p2PopupIconView?.setImageDrawable(drawable)
        p2PopupView?.visibility = View.VISIBLE
    }

    /**
     * The icon is cached before the checks so refreshTab can use it later; it is applied now only
     * if the p2 tab is selected.
     */
    fun setSelectedEverhubNewIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        selectedEverhubIcon = drawable
        if (!EverHubEntranceConfig.shouldShowEntranceIcon()) return
        if (!(DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false))) return

        val p2 = tabViews[p2Index]

        p2?.let {

            val p2Text = if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
                it.findViewById<TextView>(R.id.maintab_p2_land_tv)
            } else {
                it.findViewById<TextView>(R.id.maintab_p2_tv)
            }
            if (isTabSelected(p2Index)) {
                p2Text.setCompoundDrawables(null, drawable, null, null)
            }
        }
    }

    /**
     * The icon is cached before the checks; it is applied now only if the p2 tab is not
     * selected.
     */
    fun setUnselectedEverhubNewIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        unselectedEverhubIcon = drawable

        if (!EverHubEntranceConfig.shouldShowEntranceIcon()) return
        if (!(DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false))) return


        val p2 = tabViews[p2Index]

        p2?.let {

            val p2Text = if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
                it.findViewById<TextView>(R.id.maintab_p2_land_tv)
            } else {
                it.findViewById<TextView>(R.id.maintab_p2_tv)
            }
            if (!isTabSelected(p2Index)) {
                p2Text.setCompoundDrawables(null, drawable, null, null)
            }
            // Records whether a selection still holds the lock, so that selectTab's subscriber
            // reapplies this icon instead of the emitted one; ReentrantLock.isLocked is true
            // whichever thread holds the lock.
            locked = lock.isLocked
        }
    }

    /**
     * Closes every menu with animation: finishes the prompt, slides out whichever menu container
     * is visible, then sets both containers GONE and fades out the backdrops.
     */
    fun closeMenus() {
        prompt?.finish()
        if (findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).startAnimation(
                    AnimationHelper.loadAnimation(context, R.anim.slide_out_left_maintab))
            AnimationHelper.clearOnEnd(findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent))
        }
        if (findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.maintab_menu_container_parent).startAnimation(
                    AnimationHelper.loadAnimation(context, R.anim.slide_out_bottom_maintab))
            AnimationHelper.clearOnEnd(findViewById<LinearLayout>(R.id.maintab_menu_container_parent))
        }
        findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).visibility = View.GONE
        findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility = View.GONE
        hideViews(findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent), findViewById<LinearLayout>(R.id.maintab_menu_container_parent))

        // The two top backdrops keep their fade animation (clr false) so that listeners can be
        // attached below; the bottom backdrops clear theirs when it ends.
        fadeOutViews(arrayOf(findViewById<View>(R.id.maintab_bg_gray), findViewById<View>(R.id.maintab_bg_gray_left)), false)
        fadeOutViews(arrayOf(findViewById<View>(R.id.maintab_bg_gray_bottom), findViewById<View>(R.id.maintab_bg_gray_bottom_left)), true)

        // Cover bg fade-out animation listener
        var v = findViewById<View>(R.id.maintab_bg_gray)
        var fadeAnimation = v.animation
        if (fadeAnimation != null) {
            // When the portrait backdrop has faded out, the portrait new-note button is hidden and
            // the animation cleared; the landscape backdrop does the same for its own button
            // below.
            fadeAnimation.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    val newNoteButton = findViewById<ImageView>(R.id.maintab_menu_new_note)
                    newNoteButton.visibility = View.GONE

                    findViewById<View>(R.id.maintab_bg_gray).clearAnimation()
                }
            })
        }

        v = findViewById<View>(R.id.maintab_bg_gray_left)
        fadeAnimation = v.animation
        if (fadeAnimation != null) {
            fadeAnimation.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    val newNoteButton = findViewById<ImageView>(R.id.maintab_menu_new_note_left)
                    newNoteButton.visibility = View.GONE

                    findViewById<View>(R.id.maintab_bg_gray_left).clearAnimation()
                }
            })
        }
    }

    /**
     * Hides every menu part and the quick bar at once, with no animation and no prompt handling;
     * the orientation switches and the new-note buttons use it.
     */
    fun hideMenuViews() {
        findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility = View.GONE
        hideViews(
                findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent),
                findViewById<LinearLayout>(R.id.maintab_menu_container_parent),
                findViewById<View>(R.id.maintab_bg_gray),
                findViewById<View>(R.id.maintab_bg_gray_bottom),
                findViewById<View>(R.id.maintab_bg_gray_left),
                findViewById<View>(R.id.maintab_bg_gray_bottom_left),
                findViewById<ImageView>(R.id.maintab_menu_new_note),
                findViewById<ImageView>(R.id.maintab_menu_new_note_left),
                findViewById<RelativeLayout>(R.id.qbcl_container))
    }

    /**
     * Animated fade-out that clears the animation when it ends; nothing happens if the container
     * was not found.
     */
    fun hideQuickBar() {
        qbclContainer?.run {
            fadeOutViews(arrayOf<View?>(qbclContainer), true) }
    }

    /**
     * Clears the popup icon of the current orientation. Only if the popup or the red point was
     * actually visible is it hidden and its show count in Pref raised by 1, so a second call
     * counts nothing.
     */
    fun dismissPopups() {
        val p2PopupView: View?
        val p2PopupIconView: ImageView?
        if (((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape())) {
            p2PopupView = findViewById<View>(R.id.maintab_p2_popup_container_land)
            p2PopupIconView = findViewById<ImageView>(R.id.maintab_p2_popup_land)
        } else {
            p2PopupView = findViewById<View>(R.id.maintab_p2_popup_container)
            p2PopupIconView = findViewById<ImageView>(R.id.maintab_p2_popup)
        }
        p2PopupIconView?.setImageDrawable(null)

        if (p2PopupView?.visibility == View.VISIBLE) {
            p2PopupView?.visibility = View.GONE
            Pref.EVERHUB_POPUP_SHOW_COUNT.increment(1)
            val accountManager = Global.accountManager()
            if (accountManager.isLoggedIn()) {
                // The dismiss time is stored only while an account is logged in.
                Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.value = System.currentTimeMillis()
            }
        }

        val p2RedPointView: View?
        if (((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape())) {
            p2RedPointView = findViewById(R.id.maintab_p2_land_red_point)
        } else {
            p2RedPointView = findViewById(R.id.maintab_p2_red_point)
        }

        if (p2RedPointView?.visibility == View.VISIBLE) {
            p2RedPointView?.visibility = View.GONE
            Pref.EVERHUB_RED_POINT_SHOW_COUNT.increment(1)
        }
    }

    /**
     * Internal accessors; TabSelectRunnable reads the lock, tab views, lines and main interface
     * through them.
     */
    internal fun getLock() = lock

    internal fun getTabViews() = tabViews

    internal fun getTabLines() = tabLines

    internal fun getMainInterface() = iMain

    internal fun getTabPosition() = p2Index

    internal fun getFocusedIcons() = focusedIcons

    internal fun getUnfocusedIcons() = unfocusedIcons

    internal fun getFocusedIconIds() = focusedIconIds

    internal fun getUnfocusedIconIds() = unfocusedIconIds

    internal fun getSelectedEverhubIcon() = selectedEverhubIcon

    internal fun getUnselectedEverhubIcon() = unselectedEverhubIcon
}

/**
 * Completion action of selectTab's unfocus chain: loads the focused icon for position and then
 * shows that tab's fragment.
 */
class TabSelectRunnable(private val mainTabView: com.obnevio.main.view.MainTabView, private val position: Int) : io.reactivex.functions.Action {

    /**
     * Focuses the tab: sets the drawable with white text, tags the view true and shows its
     * underline if it has one; views that are not TextViews are treated as tab 2's layout.
     */
    private class TabIconConsumer(private val runnable: TabSelectRunnable) : io.reactivex.functions.Consumer<Drawable> {
        override fun accept(drawable: Drawable) {
            val mainTabView = runnable.mainTabView
            val view = mainTabView.getTabViews()[runnable.position]
            if (view != null) {
                if (view is TextView) {
                    view.setCompoundDrawables(null, drawable, null, null)
                    view.setTextColor(Color.WHITE)
                } else {
                    val context = mainTabView.context
                    val textView: TextView
                    textView = if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()) {
                        view.findViewById<View>(R.id.maintab_p2_land_tv) as TextView
                    } else {
                        view.findViewById<View>(R.id.maintab_p2_tv) as TextView
                    }
                    textView.setCompoundDrawables(null, drawable, null, null)
                    textView.setTextColor(Color.WHITE)
                }
                // A later isTabSelected call and the orientation switches find this true tag.
                view.setTag(true)
            }
            val lineView = mainTabView.getTabLines()[runnable.position]
            if (lineView != null) {
                lineView.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Swallows errors so RxJava does not report them as unhandled; because onError and onComplete
     * exclude each other, an error ends the chain without TabClickAction.
     */
    private class TabIconErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
        }

        companion object {
            val INSTANCE = TabIconErrorConsumer()
        }
    }

    /**
     * Runs when the focus chain completes: records the position, picks the fragment along with its
     * tracking event, shows the fragment and releases the lock taken in selectTab. A position
     * outside 0..3 passes a null fragment to showFragment.
     */
    private class TabClickAction(private val runnable: TabSelectRunnable) : io.reactivex.functions.Action {
        override fun run() {
            val mainTabView = runnable.mainTabView
            mainTabView.currentPosition = runnable.position
            var fragment: BaseFragment? = null
            val mainInterface = mainTabView.getMainInterface()
            when (runnable.position) {
                0 -> {
                    Tracker2.trackEvent("redesign", "homepage", "homepage_click", null)
                    fragment = mainInterface.getHomeFragment()
                }
                1 -> {
                    Tracker2.trackEvent("redesign", "homepage", "search_click", null)
                    val mainRxBean = MainRxBean()
                    // The search tab also posts a MainRxBean with code 3 before its fragment is
                    // created.
                    mainRxBean.code = 3
                    BadgeNotifier.getInstance().post(mainRxBean)
                    fragment = mainInterface.createSearchFragment()
                }
                2 -> {
                    // Uses the same discovery test as tab 2's icons and label, so the fragment
                    // matches the label shown.
                    val enableDiscoveryFeed = DiscoveryUtils.isDiscoveryEnabled() &&
                            ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false)
                    if (enableDiscoveryFeed) {
                        Tracker2.trackEvent("redesign", "homepage", "everhub_click", null)
                        fragment = mainInterface.createEverHubHomeFragment()
                    } else {
                        Tracker2.trackEvent("redesign", "homepage", "shortcut_click", null)
                        fragment = mainInterface.createShortcutListFragment()
                    }
                }
                3 -> {
                    Tracker2.trackEvent("redesign", "homepage", "my_click", null)
                    fragment = mainInterface.createMineFragment()
                }
            }
            mainInterface.showFragment(fragment)
            // Unlock must run on the thread that locked; selectTab locks on the main thread, and
            // this action is observed on the main thread.
            mainTabView.getLock().unlock()
        }
    }

    /**
     * The icon is loaded on the io scheduler and delivered on the main thread. The views are
     * touched only in the consumers.
     */
    override fun run() {
        // Read before subscribing and passed to the focus icon source.
        val isEverHubEntrance = EverHubEntranceConfig.shouldShowEntranceIcon()
        Observable.create(MainTabFocusIconSource(mainTabView, isEverHubEntrance, position))
                .doOnError(MainTabFocusErrorHandler(mainTabView))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TabIconConsumer(this), TabIconErrorConsumer.INSTANCE, TabClickAction(this))
    }
}

/**
 * Shared no-op error handler for selectTab's unfocus chain; without an onError handler, RxJava
 * would report the error as unhandled.
 */
class ErrorIgnoringConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }

    companion object {
        val INSTANCE = ErrorIgnoringConsumer()
    }
}
