/*
 * Glide target for tab 2's selected icon: a loaded drawable goes to
 * MainTabView.setSelectedEverhubNewIcon, and a failed load is logged, after which
 * updateSelectedIcons puts the bundled icons back when discovery is on.
 */
package com.obnevio.main.activity

import android.graphics.drawable.Drawable
import app.log2.LogRouter

class SelectedIconCallback(private val activity: MainActivity) : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
    override fun onResourceReady(drawable: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
        MainActivity.mainTabViewOf(activity).setSelectedEverhubNewIcon(drawable)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.log(4, null, null, "entranceIcon: selectedUrl loadFailed errorDrawable = $errorDrawable")
        }
        MainActivity.mainTabViewOf(activity).updateSelectedIcons()
    }
}
