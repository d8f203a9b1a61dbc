/*
 * Rx source that emits one drawable for a tab's focused state and then completes. If focus is set,
 * position equals the view's getTabPosition(), and discovery plus the feed config are on, it sends
 * the view's selected discovery icon. Otherwise it sends the position's focused icon, loading it
 * into the view's shared cache on first use.
 */
package com.obnevio.main.view

import android.graphics.drawable.Drawable
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import config.ConfigurationManager
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class MainTabFocusIconSource constructor(
    private val tabView: MainTabView,
    private val focus: Boolean,
    private val position: Int
) : ObservableOnSubscribe<Drawable> {
    override fun subscribe(it: ObservableEmitter<Drawable>) {
        // All four conditions must hold; a null selected icon falls through to the regular focused
        // icon.
        if (focus &&
            position == tabView.getTabPosition() &&
            (DiscoveryUtils.isDiscoveryEnabled() &&
                    ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false) as Boolean) &&
            tabView.getSelectedEverhubIcon() != null) {
            it.onNext(tabView.getSelectedEverhubIcon()!!)
            it.onComplete()
            return
        }
        if (tabView.getFocusedIcons()[position] != null) {
            it.onNext(tabView.getFocusedIcons()[position]!!)
        } else {
            // On a cache miss, load from the resource id at the same index, size it to its minimum
            // dimensions, and store it before emitting.
            tabView.getFocusedIcons()[position] =
                tabView.resources.getDrawable(tabView.getFocusedIconIds()[position])
            tabView.getFocusedIcons()[position]!!.setBounds(
                0, 0, tabView.getFocusedIcons()[position]!!.minimumWidth,
                tabView.getFocusedIcons()[position]!!.minimumHeight
            )
            it.onNext(tabView.getFocusedIcons()[position]!!)
        }
        it.onComplete()
    }
}
