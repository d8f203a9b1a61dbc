/*
 * Rx source that emits an (index, drawable) pair for each of the four tabs except the given
 * position, then completes. Icons come from the view's shared unfocused cache, which is loaded
 * from resources on first use. The one exception is when selected is true, the index equals
 * getTabPosition(), discovery is enabled and the feed is visible: that index gets the unselected
 * discovery icon instead.
 */
package com.obnevio.main.view

import android.graphics.drawable.Drawable
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import config.ConfigurationManager
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class MainTabIconSource constructor(
    private val tabView: MainTabView,
    private val position: Int,
    private val selected: Boolean
) : ObservableOnSubscribe<Pair<Int, Drawable>> {

    override fun subscribe(it: ObservableEmitter<Pair<Int, Drawable>>) {
        //创建drawable
        for (i in 0 until 4) {
            // The tab at position is skipped; for example, position 1 yields pairs for 0, 2 and 3.
            if (i != position) {
                //useEverFlyIcon决定了该tab是否使用discovery的图标
                val useEverFlyIcon = selected && i == tabView.getTabPosition()
                if (!useEverFlyIcon) {
                    processUnselectedDrawable(it, i)
                } else {
                    val isShowAIFeed = (DiscoveryUtils.isDiscoveryEnabled() &&
                            ConfigurationManager.getInstance().getConfig("discovery_feed_visible", false) as Boolean)
                    // A null discovery icon falls back to the regular unselected icon.
                    if (isShowAIFeed && tabView.getUnselectedEverhubIcon() != null) {
                        it.onNext(Pair(i, tabView.getUnselectedEverhubIcon()!!))
                    } else {
                        processUnselectedDrawable(it, i)
                    }
                }
            }
        }
        it.onComplete()
    }

    /**
     * 获取备选的drawable 并发送
     */
    private fun processUnselectedDrawable(
        it: ObservableEmitter<Pair<Int, Drawable>>,
        i: Int
    ) {
        val imageDrawable = tabView.getUnfocusedIcons()[i]
        if (imageDrawable != null) {
            // Cached drawables get their bounds reset before each emission.
            imageDrawable.setBounds(0, 0, imageDrawable.minimumWidth, imageDrawable.minimumHeight)
            it.onNext(Pair(i, imageDrawable))
        } else {
            // On a cache miss, load, bound, store.
            tabView.getUnfocusedIcons()[i] =
                tabView.resources.getDrawable(tabView.getUnfocusedIconIds()[i])
            tabView.getUnfocusedIcons()[i]!!.setBounds(
                0, 0, tabView.getUnfocusedIcons()[i]!!.minimumWidth,
                tabView.getUnfocusedIcons()[i]!!.minimumHeight
            )
            it.onNext(Pair(i, tabView.getUnfocusedIcons()[i]!!))
        }
    }
}
