/*
 * Sizes an image view so that a drawable keeps its aspect ratio while fitting inside a fraction of
 * the screen width and of the screen height less a reserved offset. setImg loads any Glide model
 * into a custom target, and every drawable that target receives goes to fitDrawable. fitDrawable
 * rewrites the layout params and then sets the drawable. onConfigurationChanged runs the fit again
 * on the current drawable, so a rotation resizes it.
 */
package com.evernote.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obnevio.oldEverTask.R

/**
 *  usage:
 *  AutoFitImageView view;
 *  view.setImg(link);
 */
class AutoFitImageView : AppCompatImageView {
    /**
     * Fraction of each screen dimension the image may fill; the constructor overwrites it from
     * attributes.
     */
    private var scaleFactor = 0.8f

    /**
     * 屏幕高度要预留出的空间
     */
    private var verticalOffset = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Styleable index 1 gives the scale factor (default 0.8) and index 0 gives the offset in
        // pixels (default 0); the array is recycled once both are read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.AutoFitImageView)
        scaleFactor = array.getFloat(1, 0.8f)
        verticalOffset = array.getDimensionPixelSize(0, 0)
        array.recycle()
    }

    /**
     * 依据当前屏幕大小计算[drawable]缩放比例
     */
    private fun fitDrawable(drawable: Drawable) {
        // The smaller of the two ratios wins so both sides fit. For example, with a 1080x1920
        // screen, offset 120, factor 0.8 and a 500x1000 drawable, the ratios are 1.728 and 1.44,
        // so 1.44 gives 720x1440.
        var scaleRatio = context.resources.displayMetrics.widthPixels * scaleFactor / drawable.intrinsicWidth
        val scaleRatio1 = (context.resources.displayMetrics.heightPixels - verticalOffset) * scaleFactor / drawable.intrinsicHeight
        if (scaleRatio > scaleRatio1) {
            scaleRatio = scaleRatio1
        }
        // The view must already have layout params from its parent; assigning them back requests a
        // new layout at the computed size.
        val lp = layoutParams
        lp.width = (drawable.intrinsicWidth * scaleRatio).toInt()
        lp.height = (drawable.intrinsicHeight * scaleRatio).toInt()
        layoutParams = lp
        setImageDrawable(drawable)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Until a drawable is set there is nothing to refit.
        val drawable = drawable ?: return
        fitDrawable(drawable)
    }

    /**
     * A null model starts no request and leaves the current image in place.
     */
    fun <T> setImg(res: T?, @DrawableRes errorResourceId: Int? = null) {
        if (res != null) {
            var request = Glide.with(this)
                .asDrawable()
                .load(res)

            // Only with an id does Glide have an error drawable to pass to onLoadFailed.
            errorResourceId?.let {
                request = request.error(errorResourceId)
            }


            // Each callback hands its drawable to fitDrawable; cleared and failed loads are
            // skipped when their drawable is null.
            request.into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                    if (placeholder != null) {
                        fitDrawable(placeholder)
                    }
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    fitDrawable(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (errorDrawable != null) {
                        fitDrawable(errorDrawable)
                    }
                }
            })
        }
    }
}
