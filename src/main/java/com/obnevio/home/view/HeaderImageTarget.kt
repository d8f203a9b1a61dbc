/*
 * Sizes a header ImageView once Glide delivers its drawable: height is fixed at 40dp, and width
 * follows the image's width-to-height ratio.
 */
package com.obnevio.home.view

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import display.DisplayUtils

/**
 * HomeHeaderView中ImageView的加载目标，按图片宽高比设置宽度
 */
class HeaderImageTarget internal constructor(val headerView: HomeHeaderView, val imageView: ImageView) : SimpleTarget<Drawable>() {

    override fun onResourceReady(result: Drawable, transition: Transition<in Drawable>?) {
        val drawable = result
        val maxHeight = DisplayUtils.dpToPx(headerView.context, 40f)
        // Floating-point ratio: a 300x100 image gives 3, and a 150x100 image gives 1.5.
        val scale = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
        val targetHeight = maxHeight.coerceAtMost(drawable.intrinsicHeight)

        // The width scales the smaller of 40dp and the image's height, so a 300x100 image with a
        // 120px cap gets width 100*3+1=301 and height 120.
        imageView.setLayoutParams(LinearLayout.LayoutParams((targetHeight * scale).toInt() + 1, maxHeight))
        imageView.setImageDrawable(drawable)
    }
}
