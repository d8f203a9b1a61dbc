/*
 * Hosts the workspace screen as a two-tab pager and forwards intents, dialogs, keys and menu calls
 * to the detail page whenever the adapter can find it. The launching intent is kept in
 * overrideIntent; it is saved under EXTRA_INTENT and restored from there, and its extras supply
 * both the title and the pages' arguments. onViewCreated creates the adapter, pager, tabs,
 * empty-view stub and note-creation view, so the lateinit fields hold nothing before it runs.
 * updateEmptyState swaps the pager and tabs for an inflated empty view, whose image is hidden on
 * phones in landscape.
 */
package com.evernote.ui.workspace.detail.pager

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.PreferenceRegistry
import com.evernote.ui.CustomViewPager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.TabletDetector
import com.google.android.material.tabs.TabLayout
import com.obnevio.common.views.CreateNoteView
import com.obnevio.oldEverTask.R

/**
 * Fragment that shows two pages for a workspace: its notes and notebooks, and its dashboard.
 */
class WorkspacePagerFragment : EvernoteFragment() {

    /**
     * Set in onViewCreated; members that use it without an isInitialized check throw if they are
     * called before the view exists.
     */
    private lateinit var workspacePagerAdapter: WorkspacePagerAdapter
    private lateinit var emptyViewStub: ViewStub
    /**
     * Inflated from emptyViewStub on the first empty state, so it stays uninitialized until then.
     */
    private lateinit var emptyView: View
    private lateinit var workspaceViewPager: CustomViewPager
    private lateinit var workspaceTabs: TabLayout
    private lateinit var createNoteView: CreateNoteView

    override fun isTagsList(): Boolean = true

    /**
     * Returns the detail menu resource only while the adapter can find the detail page, and 0
     * otherwise.
     */
    override fun getToolbarMenuRes(): Int {
        return if (workspacePagerAdapter.getWorkspaceDetailFragment() != null) R.menu.workspace_detail_menu else 0
    }

    /**
     * isEmpty chooses between the empty view and the pager with its tabs; isViewAccess only picks
     * the title and description texts. With isEmpty false, each view is touched only if it was
     * already initialized.
     */
    fun updateEmptyState(isEmpty: Boolean, isViewAccess: Boolean) {
        if (isEmpty) {
            // A ViewStub can be inflated only once, so the inflated view is kept and reused on
            // later calls.
            if (!::emptyView.isInitialized) {
                emptyView = emptyViewStub.inflate()
            }

            val title = emptyView.findViewById<TextView>(R.id.title)
            val description = emptyView.findViewById<TextView>(R.id.description)

            if (isViewAccess) {
                title.setText(R.string.workspace_is_empty_title_view_access)
                description.setText(R.string.workspace_is_empty_desc_view_access)
            } else {
                title.setText(R.string.workspace_is_empty_title_edit_access)
                description.setText(R.string.workspace_is_empty_desc_edit_access)
            }

            val emptyStateImage = emptyView.findViewById<ImageView>(R.id.space_empty_state_image)

            // The dark-theme preference is read on every empty-state call, so the image matches
            // the setting at that moment.
            val useDarkTheme: Boolean = PreferenceRegistry.useDarkTheme.value
            emptyStateImage.setImageResource(
                if (useDarkTheme) R.drawable.vd_empty_space_image_dark else R.drawable.vd_empty_space_image_light
            )

            // On phones in landscape the image is hidden.
            if (!TabletDetector.isTablet() && mActivity?.let { com.evernote.util.ActivityUtils.isLandscape(it) } == true) {
                emptyStateImage.visibility = View.GONE
            }
        }
        // Runs for both values of isEmpty. For example, a call with false after an earlier empty
        // state hides the empty view and shows the pager and tabs again.
        if (::emptyView.isInitialized) {
            emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
        if (::workspaceViewPager.isInitialized) {
            // The pager keeps its layout space as INVISIBLE, while the tabs leave the layout as
            // GONE.
            workspaceViewPager.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        }
        if (::workspaceTabs.isInitialized) {
            workspaceTabs.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }
    }

    /**
     * Forwards the intent to the detail page if there is one, then to the base class, and returns
     * false whatever either of them does.
     */
    override fun setOverrideIntentAndCheck(intent: Intent?): Boolean {
        workspacePagerAdapter.getWorkspaceDetailFragment()?.setOverrideIntentAndCheck(intent)
        super.setOverrideIntentAndCheck(intent)
        return false
    }

    /**
     * Evaluates to false when the detail page can't be found.
     */
    override fun handleExternalIntent(c: Context?, i: Intent?) =
            workspacePagerAdapter.getWorkspaceDetailFragment()?.handleExternalIntent(c, i) ?: false

    /**
     * The detail page builds the dialog when it exists; otherwise the base fragment does.
     */
    override fun buildDialog(id: Int): Dialog {
        workspacePagerAdapter.getWorkspaceDetailFragment()?.let {
            return it.buildDialog(id)
        }
        return super.buildDialog(id)
    }

    override fun getDialogId() = 5625

    /**
     * Checked in order: a visible create-note menu is hidden first, then a showing quick-note
     * card; only if neither is showing does the detail page get the key. The result is false on
     * every path.
     */
    override fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        val crateNoteParent = createNoteView.findViewById<View>(R.id.bg_view_crate_note_parent) as LinearLayout
        if (crateNoteParent.visibility == View.VISIBLE) {
            createNoteView.hideMenu()
            return false
        }
        if (createNoteView.isQuickNoteCardShowing()) {
            createNoteView.hideQuickNoteCard()
            return false
        }
        workspacePagerAdapter.getWorkspaceDetailFragment()?.handleKeyEvent(keyCode, event)
        return false
    }

    /**
     * A null menu is ignored; otherwise the detail page prepares it.
     */
    override fun onPrepareToolbarMenu(menu: Menu?) {
        menu ?: return
        workspacePagerAdapter.getWorkspaceDetailFragment()?.onPrepareOptionsMenu(menu)
    }

    override fun onSkittleShown(skittle: Skittle) {
        if (::workspacePagerAdapter.isInitialized) {
            workspacePagerAdapter.getWorkspaceDetailFragment()
        }
    }

    /**
     * Repeats the landscape rule of updateEmptyState on rotation. On phones, while the empty view
     * is visible, the image is hidden in landscape and shown again in portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (::emptyView.isInitialized && emptyView.visibility == View.VISIBLE && !TabletDetector.isTablet()) {
            val emptyStateImage = emptyView.findViewById<ImageView>(R.id.space_empty_state_image)
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                emptyStateImage.visibility = View.GONE
            } else {
                emptyStateImage.visibility = View.VISIBLE
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The saved intent is used only when none was set through setIntent before creation, so an
     * intent set there wins over restored state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (overrideIntent == null && savedInstanceState != null) {
            overrideIntent = savedInstanceState.getParcelable("EXTRA_INTENT")
        }
        // The title is null when there is no intent or it lacks EXTRA_WORKSPACE_NAME.
        title = overrideIntent?.extras?.getString("EXTRA_WORKSPACE_NAME")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.workspace_detail_pager, container, false)
    }

    /**
     * The detail page gets first chance at the item; the base class handles it only when the page
     * is missing or does not return true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (workspacePagerAdapter.getWorkspaceDetailFragment()?.onOptionsItemSelected(item) == true) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the possibly null overrideIntent so that onCreate can restore it after the
        // fragment is recreated.
        outState.putParcelable("EXTRA_INTENT", overrideIntent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both pages take their arguments from this intent's extras, so a null intent ends here
        // with IllegalStateException.
        val intent = getEffectiveIntent() ?:
            throw IllegalStateException("Intent in WorkspacePagerFragment is NULL")
        workspacePagerAdapter = WorkspacePagerAdapter(childFragmentManager, intent)

        workspaceViewPager = view.findViewById(R.id.workspace_view_pager)
        workspaceViewPager.adapter = workspacePagerAdapter
        workspaceViewPager.setEnabledSwipe(false)
        workspaceTabs = view.findViewById(R.id.workspace_tabs)
        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle.
        workspaceTabs.setupWithViewPager(workspaceViewPager)
        emptyViewStub = view.findViewById(R.id.empty_view)
        createNoteView = view.findViewById(R.id.create_note_view)
        createNoteView.run {
            setIsBusiness(account.info().isBusinessAccount())
            // Evaluated on each read, so it returns the detail page's current workspaceTitle, or
            // "" when the page isn't found.
            setCallback(object : CreateNoteView.NotebookGuidProvider {
                override val notebookGuid: String?
                    get() = workspacePagerAdapter.getWorkspaceDetailFragment()?.workspaceTitle ?: ""
            })
        }
    }
    override fun getFragmentName() = "WorkspacePagerFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun useIntent(intent: Intent?) {
        overrideIntent = intent
    }

    companion object {
        /** Hands the launching intent to the fragment, which reads its extras as its own. */
        @JvmStatic
        fun setIntent(fragment: WorkspacePagerFragment, intent: Intent?) {
            // Only stores the intent in overrideIntent; calling this before onCreate lets onCreate
            // take the title from it and skip the saved-state fallback.
            fragment.useIntent(intent)
        }
    }
}
