/*
 * Hosts a mind-map note editor on top of a rich-text composer and switches it between a mind-map
 * view and an outline view, with the current mode held in the view model's mode LiveData. onCreate
 * obtains the view model. onViewCreated then builds the bottom toolbar, observes link and mode
 * changes, picks the starting mode for new or existing notes and subscribes handlers for editor
 * events. Menu preparation and handling read that mode and the account's plan or whitelist state
 * to show, enable and tint items, send paywalled image exports to a paywall, and log analytics.
 * The theme and user type are pushed to the editor from coroutines on the fragment's lifecycle
 * scope, both on view creation and on resume.
 */
package com.obnevio.mindmap

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.cardview.widget.CardView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeClickEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.evernote.note.composer.richtext.jsexec.exec
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.Global
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.analytics.MindMapAnalytics.analyticsEvent
import com.obnevio.mindmap.nodemenu.NodeClickMenu
import com.obnevio.mindmap.paywall.MindMapPayWall
import com.obnevio.mindmap.toolbar.MindMapToolBar
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler
import com.obnevio.oldEverTask.R
import com.davemorrissey.labs.subscaleview.MindMapUtils
import app.content.ContentClass
import app.guide.MindMapGuide
import logging.Logger2
import app.ui.ThemeHelper
import account3.ServicePlan
import permission.MindMapPermission
import kotlinx.coroutines.launch

class MindMapFragment : CeNoteFragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Assigned only in onViewCreated, so calling refreshToolBar before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mindMapToolBar: MindMapToolBar
    /**
     * Stays true until the end of the first onResume, so the mode-switch guide is attempted at
     * most once per fragment instance.
     */
    private var firstResume = true
    /**
     * Scoped to this fragment and set in onCreate, so it already exists when onViewCreated, the
     * observers and the menu callbacks read it.
     */
    lateinit var viewModel: MindMapViewModel

    override fun getLayoutResource(): Int {
        return R.layout.layout_mind_map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(MindMapViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The theme is sent here and again on every onResume, so the editor picks up a theme
        // change made while the fragment was paused.
        refTheme()

        val statusBar: CardView = view.findViewById(R.id.mindmap_bottom_bar)
        // The cast assumes the composer is a RichTextComposerCe; any other type throws
        // ClassCastException here, as it does at every other cast in this class.
        mindMapToolBar = MindMapToolBar(statusBar, mEditTextContent as RichTextComposerCe, this)
        viewLifecycleOwner.lifecycle.addObserver(mindMapToolBar)

        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and are not added twice when the view is recreated.
        viewModel.linkLiveData.observe(viewLifecycleOwner, Observer {
            mindMapToolBar.updateState(it)
        })
        viewModel.modeLiveData.observe(viewLifecycleOwner, Observer {
            // Invalidating the menu re-runs prepareMenuItem, so the toggle icon and the enabled
            // state of the export item follow the new mode.
            requireActivity().invalidateOptionsMenu()
            mindMapToolBar.setMode(it)
        })
        if (isNewNote()) {
            // The label defaults to "create_list" and is replaced by the "from" argument when the
            // caller supplied one.
            analyticsEvent("click_new_mindmap") {
                it.label = "create_list"
                val from = arguments?.getString("from")
                if (from != null) {
                    it.label = from
                }

                it.category = "mindmap_editor"
            }

            // A new note starts in outline mode only when outline is allowed; otherwise the view
            // model's initial mode is kept, and an empty mind map is loaded either way.
            if (MindMapUtils.isOutlineAllowed()) {
                viewModel.modeLiveData.value = MindMapMode.OUTLINE
            }

            (mEditTextContent as RichTextComposerCe).setRichText(
                MindMapUtils.buildEmptyMindMapNote(),
                HashMap(), null, null
            )
        } else {
            // An existing note restores the mode stored for this account and note GUID; any stored
            // value other than outline leaves the current mode unchanged.
            val defaultMode = MindMapUtils.getMindMapMode(requireContext(), account, getNoteGuid())
            if (defaultMode == MindMapMode2.OUTLINE) {
                viewModel.modeLiveData.value = MindMapMode.OUTLINE
            }
        }

        // Each handler receives this fragment, so events coming from the editor can drive the
        // toolbar, node menu, links, mode and paywall.
        CommonEventHandler.subscribe(MindMapToolbarStatusEvent::class.java, this).handle(
            MindMapToolbarStatusHandler(this)
        )
        CommonEventHandler.subscribe(NodeClickEvent::class.java, this).handle(
            MindMapNodeClickHandler(this)
        )
        CommonEventHandler.subscribe(OpenNodeLinkEvent::class.java, this).handle(
            MindMapOpenNodeLinkHandler(this)
        )
        CommonEventHandler.subscribe(MindMapModeChangedEvent::class.java, this).handle(
            MindMapModeChangedHandler(this)
        )
        CommonEventHandler.subscribe(MindMapPayWallEvent::class.java, this).handle(
            MindMapPayWallHandler(this)
        )
        // The touch listener stays attached while setViewLayerVisible only shows or hides this
        // layer.
        view.findViewById<View>(R.id.view_layer)?.setOnTouchListener(MindMapTouchListener)
        analyticsEvent("show") {
            it.category = "mindmap"
        }
    }

    override fun postRunnable(r: Runnable, pageDown: Boolean) {
        super.postRunnable(r, pageDown)
    }

    /**
     * Does nothing when the view is gone; any Throwable is swallowed and is logged at level 5 only
     * in non-public builds.
     */
    fun setViewLayerVisible(visible: Boolean) {
        try {
            view?.findViewById<View>(R.id.view_layer)?.isVisible = visible
        } catch (e: Throwable) {
            if (!Evernote.isPublicBuild()) {
                if (Logger2.isLoggable(5, null)) {
                    Logger2.log(5, null, e, "mind map log :showViewLayer error")
                }
            }
        }
    }

    /**
     * Wraps the drawable so it can be tinted: read-only notes get the grey tint and editable notes
     * the green one.
     */
    private fun getTintedDrawable(id: Int): Drawable {
        return DrawableCompat.wrap(requireContext().resources.getDrawable(id, null)).apply {
            this.setTint(
                Color.parseColor(
                    if (isReadOnly()) {
                        "#9696A5"
                    } else {
                        "#00BF66"
                    }
                )
            )
        }
    }

    internal fun refTheme() {
        // The theme name is wrapped in single quotes so the payload reaches the editor as a script
        // string literal, e.g. 'dark'; nothing is sent while the bridge is null.
        val theme = if (ThemeHelper.isDarkTheme()) "dark" else "light"
       lifecycleScope.launch {
           (mEditTextContent as RichTextComposerCe).bridge?.let { bridge ->
               bridge.exec(JavascriptCommand.CeCommand.MIND_MAP_SWITCH_THEME, payload = "'$theme'")
           }
       }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }


    fun refreshToolBar() {
        mindMapToolBar.clearPendingLinkEvent()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Reacts only to vertical movement while a web view exists; for example, t = 300 and oldt
        // = 250 pass a delta of 50 so the node menu moves with the content.
        if (t != oldt && (mEditTextContent as RichTextComposerCe?)?.webView != null) {
            NodeClickMenu
                .updateWhenScroll(t - oldt)
        }
    }


    fun isMindMapMode(): Boolean {
        // Returns false both in outline mode and while no mode has been set.
        return viewModel.modeLiveData.value == MindMapMode.MINDMAP
    }

    override fun hideBottomBar() {
        super.hideBottomBar()
        // Hides the mind-map bar as well as the base bottom bar, since it is a separate view.
        view?.findViewById<View>(R.id.mindmap_bottom_bar)?.visibility = View.GONE
    }

    fun loadDataAsync() {
        lifecycleScope.launch {
            injectUserType(this@MindMapFragment)
        }

    }

    override fun onResume() {
        super.onResume()
        // The guide needs the toggle's view in the toolbar; if it is missing on the first resume,
        // firstResume is still cleared and the guide is never retried.
        if (firstResume) {
            val toggle = getToolbar()?.findViewById<ActionMenuItemView>(R.id.mindmap_toggle)

            if (toggle != null) {
                MindMapGuide.showGuide(toggle, requireActivity(), "guide_switch_mode") {
                    refreshActionBar()
                }
            }
        }

        firstResume = false
        lifecycleScope.launch { injectUserType(this@MindMapFragment) }
        (mEditTextContent as RichTextComposerCe).webView?.isHorizontalScrollBarEnabled = true
        // The new-note setup runs on every resume for as long as the note still counts as new.
        if (isNewNote()) {
            prepareNewNote()
        }
        refTheme()

    }

    override fun handleMenuItem(item: MenuItem): Boolean {
        if (item.itemId == R.id.export_to_img) {
            val permission = MindMapPermission.PERMISSION_EXPORT_IMG
            // Permissions granted by the plan of the current account
            val accountType = Global.accountManager().account.accountType
            // Builds a permission bit mask from the plan: PRO adds OUTLINE, and PREMIUM or PRO add
            // EXPORT_IMG and NOTEBOOK_DIR, while other plans add no bits.
            var grantedPermissions = 0
            if (accountType == ServicePlan.PRO) {
                grantedPermissions = grantedPermissions or MindMapPermission.PERMISSION_OUTLINE.value
            }
            if (accountType == ServicePlan.PREMIUM || accountType == ServicePlan.PRO) {
                grantedPermissions = MindMapPermission.PERMISSION_EXPORT_IMG.value or grantedPermissions or
                        MindMapPermission.PERMISSION_NOTEBOOK_DIR.value
            }
            // Passes only when every bit of EXPORT_IMG is granted; for a PRO account the mask is
            // OUTLINE | EXPORT_IMG | NOTEBOOK_DIR, so the check passes. Both branches return true,
            // so the base class never handles this item.
            if ((permission.value and grantedPermissions) == permission.value) {
                analyticsEvent("click_export_image") {
                    it.label = ""
                }
            }else{
                MindMapPayWall.showPayWall(
                    parentFragmentManager,
                    MindMapPayWall.PayWallType.EXPORT_MAP,
                    getNoteGuid()
                )
            }
            return true
        }
        if (item.itemId == R.id.mindmap_toggle) {
            // The event names the target mode, so leaving outline logs the switch to mind map, and
            // the reverse; the mode flips only when a bridge exists.
            if (viewModel.modeLiveData.value == MindMapMode.OUTLINE) {
                analyticsEvent("click_topbar_switch_mindmap") {
                    it.category = "mindmap"
                }
            } else {
                analyticsEvent("click_topbar_switch_outline") {
                    it.category = "mindmap"
                }
            }
            (mEditTextContent as RichTextComposerCe).bridge?.let {
                viewModel.toggleMode(it)
            }
            return true
        }
        // Send and share items are only tracked here, with the current mode as category (empty
        // when unset), and then fall through to the base handler.
        val trackButton = when(item.itemId){
            R.id.note_view_send -> "click_publish"
            R.id.note_view_share -> "click_share_note_publicly"
            R.id.note_view_work_chat -> "click_share_note"
            else -> null
        }
        if (trackButton != null){
            analyticsEvent(trackButton) {
                val mode = when (viewModel.modeLiveData.value) {
                    MindMapMode.OUTLINE -> "mindmap_outline"
                    MindMapMode.MINDMAP -> "mindmap_editor"
                    else -> ""
                }
                it.category = mode
            }
        }
        return super.handleMenuItem(item)
    }

    override fun onSaveClicked() {
        super.onSaveClicked()
        analyticsEvent("click_save_button") {}
    }

    fun refreshEditorFocus() {
        // Focus is restored only in edit mode, by activating the bridge holder before focusing it.
        if (isInEditMode()) {
            (mEditTextContent as RichTextComposerCe?)?.let {
                it.bridgeHolder?.setActive(true)
                it.bridgeHolder?.focus()
            }
        }
    }

    /**
     * 1: the current account is whitelisted, 2: another signed-in account is whitelisted,
     * 3: mind maps are enabled for the current account, 4: otherwise.
     */
    private fun getMindMapAccessState(): Int {
        // The checks run in this order, so whitelisting of any signed-in account outranks the
        // mind-map-enabled flag of the current account.
        if (Global.accountManager().account.info().isMindMapWhitelisted()) {
            return 1
        }
        var anyWhitelisted = false
        for (other in Global.accountManager().accounts) {
            if (other.info().isMindMapWhitelisted()) {
                anyWhitelisted = true
            }
        }
        if (anyWhitelisted) {
            return 2
        }
        val currentAccount = Global.accountManager().account
        return if (currentAccount.info().isMindMapEnabled()) 3 else 4
    }

    override fun prepareMenuItem(menu: Menu, item: MenuItem) {
        super.prepareMenuItem(menu, item)
        when (item.itemId) {
            // Text-editing and attachment items are hidden because they do not apply to a mind
            // map.
            R.id.format_btn, R.id.undo_btn, R.id.redo_btn, R.id.attach_btn, R.id.last_attachment_btn -> {
                item.isVisible = false
            }
            R.id.export_to_img -> {
                // Export shows only in state 3, which means enabled but not whitelisted, and can
                // be used only in mind-map mode.
                item.isVisible = getMindMapAccessState() == 3
                item.isEnabled = isMindMapMode()
            }
            R.id.mindmap_toggle -> {
                item.isVisible = getMindMapAccessState() != 4
                item.isEnabled = true
                // The icon shows the mode the toggle switches to; with modes [MINDMAP, OUTLINE]
                // and OUTLINE current, it uses MINDMAP's icon, and first() throws if no other mode
                // remains.
                val otherModes = viewModel.modes.filter { viewModel.modeLiveData.value != it }
                item.setIcon(getTintedDrawable(otherModes.first().icon))
            }
            R.id.note_view_send-> {
                // Send and share stay visible but are disabled for read-only notes, and their tint
                // turns grey through getTintedDrawable.
                item.isEnabled = !isReadOnly()
                item.isVisible = true
                item.setIcon(getSendIcon())
            }
            R.id.note_view_share -> {
                item.isEnabled = !isReadOnly()
                item.isVisible = true
                item.setIcon(getTintedDrawable(R.drawable.redesign_vd_note_share))
            }
            R.id.promotion_activity -> item.isVisible = false
        }
    }


    fun getEditorType(): ContentClass {
        return ContentClass.MIND_MAPPING
    }

}
