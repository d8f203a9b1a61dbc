/*
 * Hosts the home screen: a collapsing app bar with a header view above a note list child fragment,
 * plus a side pane for another child fragment on tablets or large screens in landscape.
 * showChildFragment narrows the main container to 360dp and clearChildFragments returns it to full
 * width; both then have the header view re-lay out its card. The fragment registers with
 * BadgeNotifier in onCreate so switchNotebook can receive HomeRxBusBean events. On a notebook
 * click it records the guid as last selected, stamps the notebook's nb_order with the current time
 * and can point the note list at a new intent. App bar offsets become a scroll state code, and
 * views are found through a per-id cache that is emptied in onDestroyView.
 */
package com.obnevio.home.fragment

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.evernote.ui.NoteListFragment
import com.evernote.util.Global
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.base.BaseFragment
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderView
import com.obnevio.oldEverTask.R
import com.obnevio.rxbus.RxBusSubscribe

import java.util.HashMap

import app.prilator.TaskNavigation
import eventbus.BadgeNotifier
import android.utils.isLandscape
import android.utils.dpToPx
import selection.LastSelectedNotebook

import org.jetbrains.anko.info

class HomeFragment : BaseFragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Built lazily by getNoteListFragment, and the same instance is reused on every later call.
     */
    private var noteListFragment: NoteListFragment? = null

    private lateinit var mAppBarLayout: AppBarLayout

    /**
     * Set by onOffsetChanged: 1 when fully expanded, 2 when fully collapsed, 3 in between; it
     * reads 3 until the first offset callback.
     */
    private var scrollState = 3

    /**
     * Maps a view id to its looked-up view; emptied in onDestroyView so views from a destroyed
     * hierarchy are not handed back.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var homeMainContainer: CoordinatorLayout? = null

    /**
     * In tablet or large-screen landscape, the container is widened back to full width before the
     * base class removes the children, and the header card is re-laid out for the new width;
     * context!! throws if the fragment is detached.
     */
    override fun clearChildFragments(containerId: Int) {
        val ctx = context!!
        if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) &&
                ctx.isLandscape()) {
            homeMainContainer?.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        super.clearChildFragments(containerId)
        (findCachedView(R.id.homeHeaderView) as HomeHeaderView).setCardLP()
    }

    /**
     * Mirrors clearChildFragments: in tablet or large-screen landscape the container is held at
     * 360dp, and the rest of the row goes to the child fragment.
     */
    override fun showChildFragment(targetFragment: Fragment, containerId: Int) {
        val ctx = context!!
        if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) &&
                ctx.isLandscape()) {
            homeMainContainer?.layoutParams = LinearLayout.LayoutParams(
                    requireActivity().dpToPx(360), ViewGroup.LayoutParams.MATCH_PARENT)
        }
        super.showChildFragment(targetFragment, containerId)
        (findCachedView(R.id.homeHeaderView) as HomeHeaderView).setCardLP()
    }

    /**
     * Throws if called before onCreateView has set the container.
     */
    fun getCoordinatorLayout() = homeMainContainer!!

    /**
     * The intent goes to the note list, but this method returns false whatever the note list does
     * with it.
     */
    override fun handleExternalIntent(context: Context?, intent: Intent?): Boolean {
        getNoteListFragment().handleExternalIntent(context, intent)
        return false
    }

    fun getScrollState() = scrollState

    /**
     * The first call creates the fragment and gives it the task list intent from TaskNavigation;
     * requireContext throws if the fragment is not attached at that moment.
     */
    fun getNoteListFragment(): NoteListFragment {
        info { "getNoteListFragment" }
        if (noteListFragment == null) {
            info { "getNoteListFragment Create a new Fragment" }
            noteListFragment = NoteListFragment()
            noteListFragment!!.setOverrideIntentAndCheck(TaskNavigation.taskListIntent(requireContext()))
        }
        return noteListFragment!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; the registration lets the annotated
        // switchNotebook receive events.
        BadgeNotifier.getDefault().register(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false; the container and app bar fields are set from the new
        // tree before it is returned, and this fragment becomes the offset listener.
        return inflater.inflate(R.layout.fragment_home, container, false).apply {
            homeMainContainer = findViewById(R.id.mHomeMainContainer)
            mAppBarLayout = (findViewById(R.id.mAppBarLayout) as AppBarLayout).apply {
                addOnOffsetChangedListener(this@HomeFragment)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BadgeNotifier.getDefault().unregister(this@HomeFragment)
        // Drops the retained sticky HomeRxBusBean when the fragment is destroyed.
        BadgeNotifier.getDefault().removeStickyEvent(HomeRxBusBean::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the old hierarchy, so clearing here forces fresh lookups once a
        // new view is created.
        viewCache?.clear()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The header is refreshed each time the fragment becomes visible again.
        if (!hidden) {
            (findCachedView(R.id.homeHeaderView) as HomeHeaderView).refresh()
        }
    }

    /**
     * The offset is 0 when expanded and grows more negative as the bar collapses; with
     * totalScrollRange 200, i = -200 gives 2 and i = -80 gives 3.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        scrollState = when {
            i == 0 -> 1
            Math.abs(i) >= appBarLayout.totalScrollRange -> 2
            else -> 3
        }
    }

    override fun onResume() {
        super.onResume()
        // If the header is not found, findCachedView returns null and the cast throws; the catch
        // logs that exception and the fragment does not crash.
        try {
            (findCachedView(R.id.homeHeaderView) as HomeHeaderView).setAvatar()
            (findCachedView(R.id.homeHeaderView) as HomeHeaderView).refreshTaskRedDot()
        } catch (t: Exception) {
            info { t.toString() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Places the lazily created note list into its container once the view exists.
        replaceChildFragment(getNoteListFragment(), R.id.fragment_container_home_note_list)
    }

    fun collapseAppBar() {
        mAppBarLayout.setExpanded(false)
    }

    fun expandAppBar() {
        mAppBarLayout.setExpanded(true)
    }

    /**
     * Full width with no child fragment, 360dp with one. An existing child is then shown again in
     * the landscape container, and showChildFragment applies its own tablet and landscape width
     * check.
     */
    fun refreshLandscapeLayout() {
        homeMainContainer?.let {
            it.layoutParams = LinearLayout.LayoutParams(
                    if (currentChildFragment == null) {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        requireActivity().dpToPx(360)
                    }, ViewGroup.LayoutParams.MATCH_PARENT)
            (findCachedView(R.id.homeHeaderView) as HomeHeaderView).setCardLP()
            if (currentChildFragment != null) {
                showChildFragment(currentChildFragment!!, R.id.mTableLandNoteContainer)
            }
        }
    }

    /**
     * Full width whether or not a child fragment is shown; the header card is re-laid out to
     * match.
     */
    fun resetLayoutParams() {
        homeMainContainer?.let {
            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            (findCachedView(R.id.homeHeaderView) as HomeHeaderView).setCardLP()
        }
    }

    /**
     * Events of other types are ignored; the sticky flag and the unregister and sticky removal in
     * onDestroy go together.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun switchNotebook(bean: HomeRxBusBean) {
        if (bean.type == HomeRxBusBean.TYPE_NOTEBOOK_ITEM_CLICK) {
            selection.LastSelectedNotebook.setGuid(bean.notebookGuid!!)
            val guid = bean.notebookGuid!!
            // The current time as nb_order gives the clicked notebook a larger order value than
            // any notebook stamped by an earlier click.
            val ts = System.currentTimeMillis()

            // Database errors are logged and swallowed, so the intent switch and the toast still
            // happen.
            try {
                val updated = Global.defaultAccount().run {
                    val dbHelper = databaseHelper
                    val db = dbHelper.writableDatabase
                    val values = ContentValues()
                    values.put("nb_order", ts)
                    // The run block yields the row count from update, which is 0 when no
                    // remote_notebooks row has this guid.
                    db.update("remote_notebooks", values, "guid=?", arrayOf(guid))
                }
                info { "updated::" + updated }
            } catch (t: Throwable) {
                info { t.toString() }
            }

            // With no intent the note list keeps its current one, but the toast is still shown.
            bean.intent?.let { getNoteListFragment().setOverrideIntentAndCheck(it) }
            ToastUtils.showShortResource(R.string.notebook_switched)
        }
    }

    /**
     * Returns null when the fragment has no root view yet. A null lookup result is stored, but
     * because it reads back as null, the next call looks the id up again.
     */
    fun findCachedView(id: Int): View? = run {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var cv: View? = viewCache!![id]
        if (null == cv) {
            // no root view yet: nothing to look up or cache
            val root = view ?: return null
            cv = root.findViewById<View?>(id)
            viewCache!![id] = cv
        }
        cv
    }
}
