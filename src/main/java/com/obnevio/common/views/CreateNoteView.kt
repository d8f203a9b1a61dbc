/*
 * Provides a floating create-note control. An arrow icon opens a menu of note types over a dimming
 * mask. Choosing a type either hands the choice to an installed item listener or starts OCR or a
 * new-note activity for that type. Each constructor inflates the layout and wires it in
 * setupViews, which subscribes to the menu's item clicks and routes them to createNote. showMenu
 * and hideMenu animate the menu and mask together and swap the two arrow icons, while a long press
 * on the arrow reveals a quick-note card that its buttons only hide or configure.
 */
package com.obnevio.common.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.AnimationHelper
import app.ui.NoteLauncher
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.Skittle
import com.evernote.util.ActivityUtils
import com.evernote.util.Global2
import com.obnevio.main.view.BounceInterpolator
import com.obnevio.main.view.MainMenu
import com.obnevio.oldEverTask.R
import ij.MenuDataSource
import io.reactivex.disposables.Disposable
import app.notebook.NotebookDbUtil
import org.jetbrains.anko.AnkoLogger
import selection.LastSelectedNotebook
import app.ocr.OcrManager
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

class CreateNoteView : RelativeLayout, View.OnClickListener, View.OnLongClickListener,
        AnkoLogger {
    private var viewCache: HashMap<Int, View>? = null

    private var callback: NotebookGuidProvider? = null
    fun setCallback(c: NotebookGuidProvider) {
        callback = c
    }

    private var disposable: Disposable? = null
    /**
     * Replaces the stored subscription without disposing the previous one; setupViews disposes
     * whatever is stored before it subscribes again.
     */
    fun setDisposable(value: Disposable?) {
        disposable = value
    }

    /**
     * When set, createNote passes every menu selection to this listener instead of starting a note
     * itself.
     */
    private var itemClickListener: Skittle.ItemClickListener? = null
    fun setItemClickListener(listener: Skittle.ItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Returns the view for id i by calling findViewById once and reusing the cached result
     * afterwards; the map itself is created on first use.
     */
    private fun findViewCached(i: Int): View {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[i] ?: findViewById<View>(i).also {
            cache[i] = it
        }
    }

    /**
     * Last fallback source of the target notebook GUID in createNote, consulted only when both
     * notebookGuid and the last selected notebook GUID are empty.
     */
    interface NotebookGuidProvider {
        val notebookGuid: String?
    }

    /**
     * Highest-priority notebook GUID for notes created from the menu; the empty default means fall
     * back to the other sources.
     */
    private var notebookGuid = ""

    fun setNotebookGuid(s: String) {
        this.notebookGuid = s
    }

    fun setBackgroundAnimationHidden(hidden: Boolean) {

    }

    fun setIsBusiness(isBusiness: Boolean) {

    }

    /**
     * co-space id
     */
    private var coSpaceId: String = ""

    /**
     * Both co-space values default to empty and are passed unchanged into every buildNewNoteIntent
     * call, so they must be set before the menu is used.
     */
    fun setCoSpaceId(s: String) {
        coSpaceId = s
    }

    /**
     * 创建笔记时所在co-space下生成的笔记本id
     */
    private var coSpaceNotebookId: String = ""
    fun setCoSpaceNotebookId(s: String) {
        coSpaceNotebookId = s
    }

    /**
     * Each constructor inflates the same layout into this view before setupViews, so every id that
     * setupViews looks up already exists.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_create_note, this, true)
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_create_note, this, true)
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_create_note, this, true)
        setupViews()
    }

    /**
     * Only views that are currently VISIBLE fade out, so hiding twice does not replay the
     * animation; each one is set GONE at once while the fade-out plays.
     */
    private fun hideViews(vararg views: View) {
        views
                .filter { it.visibility == View.VISIBLE }
                .forEach {
                    it.startAnimation(AnimationHelper.loadAnimation(context, R.anim.fade_out_maintab))
                    it.visibility = View.GONE
                    AnimationHelper.clearOnEnd(it)
                }
    }

    private fun setupViews() {
        val data: MenuDataSource? = MenuDataSource
        // The menu gets the shorter screen side minus dpToPx(37) as its data width and the shorter
        // side minus dpToPx(30) as its layout width, so it keeps one size in both orientations;
        // for example, a 1080 x 1920 px screen where dpToPx returns 111 and 90 gives 969 and 990.
        if (data != null) {
            (findViewCached(R.id.menu_view) as MainMenu).setData(
                    data,
                    Math.min(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels) - NotebookDbUtil.dpToPx(context, 37)
            )
            val lp = (findViewCached(R.id.menu_view) as MainMenu).getLayoutParams()
            lp.width = Math.min(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels) - NotebookDbUtil.dpToPx(context, 30);


            (findViewCached(R.id.menu_view) as MainMenu).setLayoutParams(lp)

            // Only one item-click subscription is kept: any stored one is disposed before the new
            // one is saved, and each emitted pair of clicked view and note type goes to
            // createNote.
            disposable?.dispose()
            disposable = (findViewCached(R.id.menu_view) as MainMenu).itemClicks.subscribe(
                    Consumer<Pair<View, NoteType>> { createNote(it.second, it.first) },
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
            )
        }


        // A tap on the mask closes the menu, a tap on the arrow opens it, and a long press on the
        // arrow goes to onLongClick.
        findViewCached(R.id.bg_view_crate_note_mask).setOnClickListener({ hideMenu() })
        (findViewCached(R.id.ic_view_crate_note_arrow_menu)as ImageView).setOnClickListener({ showMenu() })
        (findViewCached(R.id.ic_view_crate_note_arrow_menu)as ImageView).setOnLongClickListener(this)
        (findViewCached(R.id.ic_view_crate_note_arrow_menu_note)as ImageView).setOnClickListener({
            // This shortcut always creates a text note and uses only the last selected notebook
            // GUID, not notebookGuid or the callback; if no intent is built nothing starts, but
            // the menu still closes.
            val intent = NoteLauncher.buildNewNoteIntent(
                    context,
                    Intent(),
                    NoteType.TEXT,
                    true,
                    coSpaceId, coSpaceNotebookId)
            intent?.also {
                if (!TextUtils.isEmpty(LastSelectedNotebook.latestSelectNotebookGuid)) {
                    it.putExtra("NOTEBOOK_GUID", LastSelectedNotebook.latestSelectNotebookGuid)
                }
                Global2.accountManager().putAccountInIntent(it, Global2.defaultAccount())
                ActivityUtils.startActivityWithTransition(
                        getContext(),
                        it,
                        findViewCached(R.id.ic_view_crate_note_arrow_menu_note) as ImageView)
            }
            hideMenu()
        })

        // quick-note元素
        quickNoteContainer = findViewById<RelativeLayout>(R.id.qbcl_container)
        // The card and its two buttons are handled in onClick; the card is looked up directly
        // rather than through the cache.
        quickNoteContainer!!.setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_customize).setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now).setOnClickListener(this)
    }

    /**
     * Reverses showMenu: the panel is hidden and slides out, the mask fades out if it is visible,
     * and the icons swap back so only the menu arrow shows.
     */
    fun hideMenu() {
        (findViewCached(R.id.bg_view_crate_note_parent)as LinearLayout).setVisibility(View.GONE)
        val anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_maintab)
        (findViewCached(R.id.bg_view_crate_note_parent)as LinearLayout).startAnimation(anim)

        hideViews(
                findViewCached(R.id.bg_view_crate_note_mask)
        )
        (findViewCached(R.id.ic_view_crate_note_arrow_menu_note)as ImageView).setVisibility(View.GONE)
        (findViewCached(R.id.ic_view_crate_note_arrow_menu)as ImageView).setVisibility(View.VISIBLE)
    }

    // quick-note 相关
    private var quickNoteContainer: RelativeLayout? = null

    /**
     * Does nothing if the card view was not found, and hideViews leaves a card that is not VISIBLE
     * as it is.
     */
    fun hideQuickNoteCard() {
        if (quickNoteContainer != null) {
            hideViews(quickNoteContainer!!)
        }
    }

    /**
     * Only VISIBLE counts, so an INVISIBLE or GONE card reports false.
     */
    fun isQuickNoteCardShowing(): Boolean {
        return quickNoteContainer != null && quickNoteContainer!!.visibility == View.VISIBLE
    }

    fun createNote(noteType: NoteType, menuItem: View) {
        // An installed listener takes over completely: no intent or OCR is started, and only the
        // menu is closed.
        if (itemClickListener != null) {
            itemClickListener?.onItemClick(menuItem, noteType)
            hideMenu()
            return
        }
        // OCR starts from the hosting activity, which is null when the context chain holds no
        // Activity.
        if (noteType == NoteType.OCR) {
            OcrManager.getInstance().startOcrForNote(getActivityFromView(), "", "")
        } else {
            val intent = NoteLauncher.buildNewNoteIntent(
                    context,
                    Intent(),
                    noteType,
                    true,
                    coSpaceId,
                    coSpaceNotebookId)
            intent?.also {
                // Target notebook priority is the set notebookGuid, then the last selected
                // notebook, then the callback. If notebookGuid is empty but a last selected GUID
                // exists, that one wins even when the callback has a GUID. When all three are
                // empty, no NOTEBOOK_GUID extra is added.
                if (!TextUtils.isEmpty(notebookGuid)) {
                    it.putExtra("NOTEBOOK_GUID", notebookGuid)
                } else if (!TextUtils.isEmpty(LastSelectedNotebook.latestSelectNotebookGuid)) {
                    it.putExtra("NOTEBOOK_GUID", LastSelectedNotebook.latestSelectNotebookGuid)
                } else if (callback != null && !TextUtils.isEmpty(callback?.notebookGuid)) {
                    it.putExtra("NOTEBOOK_GUID", callback?.notebookGuid)
                }
                Global2.accountManager().putAccountInIntent(it, Global2.defaultAccount())
                ActivityUtils.startActivityWithTransition(
                        getContext(),
                        it,
                        menuItem)
            }
        }
        // Reached after both the OCR and the intent branches, even when no intent was built.
        hideMenu()
    }

    // Walks up the context wrappers to the hosting activity, if there is one.
    private fun getActivityFromView(): Activity? {
        var ctx: Context = context
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        return null
    }

    /**
     * Shows the panel with a 300 ms slide-in using BounceInterpolator(1f) and fillAfter. It fades
     * the mask in if the mask is GONE, swaps the icons, and scrolls the menu back to its top.
     */
    fun showMenu() {
        (findViewCached(R.id.bg_view_crate_note_parent)as LinearLayout).setVisibility(View.VISIBLE)
        val animation = AnimationHelper.loadAnimation(context, R.anim.slide_in_bottom_maintab)
        animation.fillAfter = true
        animation.duration = 300
        animation.interpolator = BounceInterpolator(1f)
        (findViewCached(R.id.bg_view_crate_note_parent)as LinearLayout).startAnimation(animation)
        AnimationHelper.clearOnEnd((findViewCached(R.id.bg_view_crate_note_parent) as LinearLayout))
        showViews(
                findViewCached(R.id.bg_view_crate_note_mask)
        )
        (findViewCached(R.id.ic_view_crate_note_arrow_menu_note)as ImageView).setVisibility(View.VISIBLE)
        (findViewCached(R.id.ic_view_crate_note_arrow_menu)as ImageView).setVisibility(View.GONE)

        (findViewCached(R.id.menu_view)as MainMenu).scrollToTop()
    }

    /**
     * Mirror of hideViews: only GONE views fade in and become VISIBLE, so both INVISIBLE views and
     * views that are already visible are skipped.
     */
    private fun showViews(vararg views: View) {
        views
                .filter { it.visibility == View.GONE }
                .forEach {
                    it.startAnimation(AnimationHelper.loadAnimation(context, R.anim.fade_in_maintab))
                    it.visibility = View.VISIBLE
                    AnimationHelper.clearOnEnd(it)
                }
    }

    /**
     * Each of the card's three targets hides the card; only the customize button also opens the
     * quick-note configuration screen.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.qbcl_customize -> {
                hideQuickNoteCard()
                context.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
            R.id.qbcl_not_now -> hideQuickNoteCard()
            R.id.qbcl_container -> hideQuickNoteCard()
        }
    }

    /**
     * Returning true for every long press consumes it, so the arrow's click handler, showMenu,
     * does not also run; only the arrow registers this listener.
     */
    override fun onLongClick(view: View?): Boolean {
        if (view?.id == R.id.ic_view_crate_note_arrow_menu) {
            if (quickNoteContainer != null)
                showViews(quickNoteContainer!!)
        }
        return true
    }
}
