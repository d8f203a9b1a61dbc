/*
 * Bottom action menu for a selected home note: tapping the "more" button toggles a panel and a
 * dimming mask, and tapping the mask closes it. On each open it asks the NoteMenuState given to
 * setMenuInterface which actions to enable or show, so that state must be set before the first
 * open. Callers attach a handler for each action through the set...Listener methods. hideMenu
 * closes with animations, while resetMenu reaches the same closed look without them.
 */
package com.obnevio.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.obnevio.oldEverTask.R

/**
 * Home笔记列表项的菜单栏
 */
class HomeNoteListSelectMenuView : LinearLayout {

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Null until setMenuInterface is called. Only the open path reads it.
     */
    private var menuInterface: NoteMenuState? = null

    /**
     * Queried again on every open, so the menu reflects the note's current state.
     */
    interface NoteMenuState {
        fun isShareable(): Boolean
        fun isCopyDisabled(): Boolean
        fun getNoteType(): Int //1 显示note_quick, 2 显示note_remove_from_shortcuts
    }

    /**
     * Every constructor inflates the layout into this view before initListeners, because
     * initListeners finds its child views by id.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.home_note_select_menu, this, true)
        initListeners()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.home_note_select_menu, this, true)
        initListeners()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.home_note_select_menu, this, true)
        initListeners()
    }

    /**
     * The open path may disable note_copy; while it is disabled, this handler gets no clicks.
     */
    fun setNoteCopyClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_copy).setOnClickListener(onClickListener)
    }

    fun initListeners() {
        findViewById<View>(R.id.mask).setOnClickListener {
            hideMenu()
        }
        findViewById<LinearLayout>(R.id.note_more).setOnClickListener {
            // The panel's visibility is the only open/closed state, so the button toggles by
            // reading it.
            val containerVisibility = findViewById<LinearLayout>(R.id.menu_container).visibility
            if (containerVisibility == VISIBLE) { //关闭
                hideMenu()
            } else { //打开
                // Opening without setMenuInterface throws NullPointerException before anything is
                // shown.
                menuInterface ?: throw NullPointerException()
                //是否不可复制
                val isCopyDisabled = menuInterface!!.isCopyDisabled()
                //noteCopy不可用
                if (isCopyDisabled) {
                    // The same view is reused on every open, so each branch sets both the enabled
                    // flag and the color, greyed or normal.
                    findViewById<TextView>(R.id.note_copy).isEnabled = false
                    findViewById<TextView>(R.id.note_copy).setTextColor(context.resources.getColor(R.color.gray_9e))
                } else { //noteCopy可用
                    findViewById<TextView>(R.id.note_copy).setTextColor(context.resources.getColor(R.color.yxcommon_day_ff3b3b3b))
                    findViewById<TextView>(R.id.note_copy).isEnabled = true
                }
                menuInterface?.let {
                    //noteShare是否可见
                    val shareable = it.isShareable()
                    findViewById<TextView>(R.id.note_share).apply {
                        visibility = if (shareable) VISIBLE else GONE
                    }
                    //note add to launcher是否可见
                    findViewById<TextView>(R.id.note_add_to_launcher).apply {
                        // This reuses isShareable, so share and add-to-launcher always show or
                        // hide together.
                        visibility = if (it.isShareable()) VISIBLE else GONE
                    }
                    // A note type of 1 shows note_quick and 2 shows note_remove_from_shortcuts;
                    // any other value hides both.
                    findViewById<TextView>(R.id.note_quick).apply {
                        visibility = if (it.getNoteType() == 1) VISIBLE else GONE
                    }
                    findViewById<TextView>(R.id.note_remove_from_shortcuts).apply {
                        visibility = if (it.getNoteType() == 2) VISIBLE else GONE
                    }
                }
                // Shows and animates the panel and mask, then tints the more button green to mark
                // it open. hideMenu and resetMenu turn it back to grey.
                findViewById<LinearLayout>(R.id.menu_container).visibility = VISIBLE
                val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_maintab)
                findViewById<LinearLayout>(R.id.menu_container).startAnimation(animation)
                findViewById<View>(R.id.mask).visibility = VISIBLE
                findViewById<View>(R.id.mask).startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_maintab))
                findViewById<TextView>(R.id.note_more_tv).setTextColor(context.resources.getColor(R.color.redesign_color_green))
                findViewById<ImageView>(R.id.note_more_img).setImageResource(R.drawable.ic_more_green)
            }
        }
    }

    fun setMenuInterface(i: NoteMenuState) {
        menuInterface = i
    }

    /**
     * Sets the panel and mask to GONE, plays slide-out and fade-out, and restores the grey more
     * button.
     */
    fun hideMenu() {
        findViewById<LinearLayout>(R.id.menu_container).visibility = GONE
        val animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_maintab)
        findViewById<LinearLayout>(R.id.menu_container).startAnimation(animation)
        findViewById<View>(R.id.mask).visibility = GONE
        findViewById<View>(R.id.mask).startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_maintab))
        findViewById<TextView>(R.id.note_more_tv).setTextColor(context.resources.getColor(R.color.promotion_text))
        findViewById<ImageView>(R.id.note_more_img).setImageResource(R.drawable.ic_more_gray)
    }

    /**
     * Gives the same closed state as hideMenu, but with no animations.
     */
    fun resetMenu() {
        findViewById<LinearLayout>(R.id.menu_container).visibility = GONE
        findViewById<View>(R.id.mask).visibility = GONE
        findViewById<TextView>(R.id.note_more_tv).setTextColor(context.resources.getColor(R.color.promotion_text))
        findViewById<ImageView>(R.id.note_more_img).setImageResource(R.drawable.ic_more_gray)
    }

    fun setNoteCopyLinkClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_copy_link).setOnClickListener(onClickListener)
    }

    fun setMoveOnClickListener(onClickListener: OnClickListener) {
        findViewById<RelativeLayout>(R.id.note_move).setOnClickListener(onClickListener)
        // Registering this handler also calls hideMenu at once, running its exit animations even
        // if the menu was already closed.
        hideMenu()
    }

    fun setDeleteOnClickListener(onClickListener: OnClickListener) {
        findViewById<RelativeLayout>(R.id.note_delete).setOnClickListener(onClickListener)
        // Like setMoveOnClickListener, this also calls hideMenu when registered.
        hideMenu()
    }

    fun setNoteTagOnClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_tag).setOnClickListener(onClickListener)
    }

    fun setNoteShareClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_share).setOnClickListener(onClickListener)
    }

    fun setNoteAddToLauncherClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_add_to_launcher).setOnClickListener(onClickListener)
    }

    fun setNoteQuickClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_quick).setOnClickListener(onClickListener)
    }

    fun setRemoveShortCutClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_remove_from_shortcuts).setOnClickListener(onClickListener)
    }
}
