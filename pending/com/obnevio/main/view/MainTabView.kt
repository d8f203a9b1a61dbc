package com.obnevio.main.view

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import app.config.ConfigurationManager
import app.event.BadgeNotifier
import app.screen.isLandscape
import com.evernote.client.tracker.Tracker2
import com.evernote.util.TabletDetector
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.EverHubEntranceConfig
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.main.bean.MainRxBean
import com.obnevio.oldEverTask.R
import io.reactivex.internal.operators.observable.i_2

/**
 * Loads the focus icon for the tab at position, shows it, then switches to that tab's fragment and
 * releases the tab lock.
 */
class TabSelectRunnable(private val mainTabView: com.obnevio.main.view.MainTabView, private val position: Int) : wi.a_2 {

    private class TabIconConsumer(private val runnable: TabSelectRunnable) : wi.f_2<Drawable> {
        override fun accept(drawable: Drawable) {
            val mainTabView = runnable.mainTabView
            // getTabViews may hold null at this position; that case is skipped.
            val view = com.obnevio.main.view.MainTabView.getTabViews(mainTabView)[runnable.position]
            if (view != null) {
                if (view is TextView) {
                    view.setCompoundDrawables(null, drawable, null, null)
                    // -0x1 is the ARGB value 0xFFFFFFFF, which is opaque white.
                    view.setTextColor(-0x1)
                } else {
                    val context = mainTabView.context
                    val textView: TextView
                    // Tablets and large screens in landscape use a separate label view.
                    textView = if ((TabletDetector.isTablet2() || TabletDetector.isLargeScreen()) && isLandscape(context)) {
                        view.findViewById<View>(R.id.maintab_p2_land_tv) as TextView
                    } else {
                        view.findViewById<View>(R.id.maintab_p2_tv) as TextView
                    }
                    textView.setCompoundDrawables(null, drawable, null, null)
                    textView.setTextColor(-0x1)
                }
                // Marks the view as showing its focus icon.
                view.setTag(true)
            }
            val lineView = com.obnevio.main.view.MainTabView.getTabLines(mainTabView)[runnable.position]
            if (lineView != null) {
                lineView.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Load errors are dropped here; the error handler in the chain deals with them first.
     */
    private class TabIconErrorConsumer : wi.f_2<Throwable> {
        override fun accept(throwable: Throwable) {
        }

        companion object {
            val INSTANCE = TabIconErrorConsumer()
        }
    }

    /**
     * Runs when the icon stream completes. Positions 0 to 3 map to home, search, the EverHub or
     * shortcut list, and mine.
     */
    private class TabClickAction(private val runnable: TabSelectRunnable) : wi.a_2 {
        override fun run() {
            val mainTabView = runnable.mainTabView
            com.obnevio.main.view.MainTabView.setCurrentPosition(mainTabView, runnable.position)
            var fragment: BaseFragment? = null
            val mainInterface = com.obnevio.main.view.MainTabView.getMainInterface(mainTabView)
            when (runnable.position) {
                0 -> {
                    Tracker2.trackEvent("redesign", "homepage", "homepage_click", null)
                    fragment = mainInterface.getHomeFragment()
                }
                1 -> {
                    Tracker2.trackEvent("redesign", "homepage", "search_click", null)
                    val mainRxBean = MainRxBean()
                    // Code 3 is posted before the search fragment is created.
                    mainRxBean.code = 3
                    BadgeNotifier.getInstance().post(mainRxBean)
                    fragment = mainInterface.createSearchFragment()
                }
                2 -> {
                    // EverHub is shown only when discovery is enabled and the remote flag
                    // discovery_feed_visible is true; otherwise the shortcut list is shown.
                    val enableDiscoveryFeed = DiscoveryUtils.isDiscoveryEnabled() &&
                            ConfigurationManager.getInstance().getValue("discovery_feed_visible", false)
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
            // For a position outside 0 to 3, fragment stays null and is passed as is.
            mainInterface.showFragment(fragment)
            // Unlocks after the fragment switch, so the lock covers the whole tab change.
            com.obnevio.main.view.MainTabView.getLock(mainTabView).unlock()
        }
    }

    /**
     * The icon is loaded on ej.a_2.b() and delivered on ui.a_2.b(). The views are touched only in
     * the consumers.
     */
    override fun run() {
        val isEverHubEntrance = EverHubEntranceConfig.shouldShowEntranceIcon()
        dj.a_2.k(i_2(MainTabFocusIconSource<Drawable>(mainTabView, isEverHubEntrance, position)))
                .z(MainTabFocusErrorHandler<Drawable>(mainTabView))
                .p0(ej.a_2.b())
                .X(ui.a_2.b()).n0(TabIconConsumer(this), TabIconErrorConsumer.INSTANCE, TabClickAction(this), yi.a_2.e())
    }
}

/**
 * Discards every Throwable it receives.
 */
class ErrorIgnoringConsumer : wi.f_2<Throwable> {
    override fun accept(throwable: Throwable) {
    }

    companion object {
        val INSTANCE = ErrorIgnoringConsumer()
    }
}
