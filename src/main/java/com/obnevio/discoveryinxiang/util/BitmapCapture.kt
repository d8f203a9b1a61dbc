/*
 * Shares bitmaps across Intents, builds share images and offers small share-screen helpers.
 * putBitmapExtra wraps a bitmap in a BitmapBinder under the "binder_bitmap" key, and getBitmap
 * reads it back through the TransmitBitmapService interface, so both must use the same key.
 * captureRecyclerView renders a range of adapter items off-screen into one tall bitmap and can
 * pass it to addBlur, which lays a fixed-height drawable strip over the bottom; captureView draws
 * an already laid-out view directly. The object also holds one loading dialog in loadingDialog,
 * which showLoadingDialog replaces and dismissLoading clears.
 */
package com.obnevio.discoveryinxiang.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.LruCache
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.dradarel.TransmitBitmapService
import app.log2.LogRouter
import com.obnevio.oldEverTask.R

object BitmapCapture {
    private var loadingDialog: Dialog? = null

    /**
     * Binder that hands back the wrapped bitmap; placed in an Intent's extras, it carries the
     * bitmap as a binder reference rather than as pixel data in the Bundle.
     */
    class BitmapBinder(private val bitmap: Bitmap) : TransmitBitmapService.Stub() {
        override fun fetchBitmap() = bitmap
    }

    /**
     * 将bitmap放进Binder引用中，通过Binder拿到这个bitmap
     */
    fun putBitmapExtra(intent: Intent, bitmap: Bitmap?) {
        // A null bitmap leaves the intent unchanged, so getBitmap on the receiving side then
        // returns null.
        bitmap?.let {
            val b = Bundle()
            b.putBinder("binder_bitmap", BitmapBinder(it))
            intent.putExtras(b)
        }
    }

    /**
     * capture RecyclerView
     * used for EverHub share
     */
    fun captureRecyclerView(recyclerView: RecyclerView, start: Int, end: Int, shouldBlur: Boolean): Bitmap? {
        //按照Item的position来画Bitmap到这个画布上
        val bitmap = try {
            // Items are created and bound through the untyped adapter methods; a missing adapter
            // returns null before any bitmap is made.
            @Suppress("UNCHECKED_CAST")
            val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return null
            val paint = Paint()
            //drawable cache中key取position,value存储Bitmap
            val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
            val memoryCache: LruCache<String, Bitmap> = LruCache(maxMemory / 8)
            var totalHeight = 0
            //绘制分享的bitmap，每画一个缓存一个
            if (start <= end) {
                for (i in start..end) {
                    // Each position gets a fresh ViewHolder instead of an on-screen one, so items
                    // outside the visible area are rendered too; the width is fixed to the
                    // RecyclerView's and the height is unbounded, so each item takes its full
                    // height.
                    val viewHolder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i))
                    adapter.onBindViewHolder(viewHolder, i)
                    viewHolder.itemView.measure(
                            View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    viewHolder.itemView.layout(0, 0, viewHolder.itemView.measuredWidth, viewHolder.itemView.measuredHeight)
                    //将bitmap放入缓存
                    viewHolder.itemView.isDrawingCacheEnabled = true
                    viewHolder.itemView.buildDrawingCache()
                    viewHolder.itemView.drawingCache?.let {
                        memoryCache.put(i.toString(), it)
                    }

                    // Example: items of height 200 and 300 give totalHeight 500, and the second
                    // item is later drawn at top 200.
                    totalHeight += viewHolder.itemView.measuredHeight
                }
            }

            // If start > end nothing is measured and totalHeight stays 0; createBitmap rejects a
            // zero height, so the catch below returns null.
            val shareBitmap = Bitmap.createBitmap(recyclerView.measuredWidth, totalHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(shareBitmap)

            //用RecyclerView的背景色填充画布
            val recyclerBgColor = recyclerView.background
            // Only a plain colour background is painted; any other drawable leaves the canvas
            // transparent under the items.
            if (recyclerBgColor is ColorDrawable) {
                canvas.drawColor(recyclerBgColor.color)
            }

            var top = 0
            //开始在画布画Item
            for (position in start..end) {
                //从缓存拿到Bitmap进行绘制
                val bitmap = memoryCache.get(position.toString())
                canvas.drawBitmap(bitmap, 0f, top.toFloat(), paint)
                top += bitmap.height
                bitmap.recycle()
            }
            shareBitmap
        } catch (e: Throwable) {
            logError(e, "captureRecyclerView error")
            null
        }
        // bitmap.height is passed as the target height, so the blur strip covers the bottom of the
        // full capture.
        return if (bitmap != null && shouldBlur) addBlur(bitmap, recyclerView.context, bitmap.height) else bitmap
    }

    /**
     * capture any view, just capture, without blur
     * @param view view to capture
     * @return Bitmap
     */
    fun captureView(view: View): Bitmap? {
        return try {
            //获取整个布局界面的高度
            var height: Int = view.measuredHeight
            //判断其是否为一个ScrollView或者NestedScrollView
            if (view is ScrollView || view is NestedScrollView) {
                //如果是一个ScrollView，那么就获取其容器中的所有子View,并且累加高度
                height = 0
                // ScrollView and NestedScrollView both extend FrameLayout, so the cast lets the
                // children's heights be summed to get the full scrolled content height instead of
                // the visible height.
                val group = view as FrameLayout
                for (i in 0 until group.childCount) {
                    height += group.getChildAt(i).getHeight()
                }
            }
            //生成一个宽高与要绘制View宽高一致的空的Bitmap
            val bitmap: Bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.RGB_565)
            //将这个bitmap作为参数创建一个Canvas
            val canvas = Canvas(bitmap)
            //把要绘制的View画到这个Bitmap上
            view.draw(canvas)
            bitmap
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Copies bitmap onto a canvas rvHeight tall, then draws the ic_bg_blur drawable as a 150-pixel
     * strip along its bottom edge; any failure is logged and gives null.
     */
    fun addBlur(bitmap: Bitmap, context: Context, rvHeight: Int): Bitmap? {
        try {
            val returnBitmap = Bitmap.createBitmap(bitmap.width, rvHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnBitmap)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            val blurH = 150
            val blurBitmap = Bitmap.createBitmap(bitmap.width, blurH, Bitmap.Config.ARGB_8888).apply {
                //draw drawable on blurBitmap
                val blurDrawable = ContextCompat.getDrawable(context, R.drawable.ic_bg_blur)
                blurDrawable?.setBounds(0, 0, bitmap.width, blurH)
                blurDrawable?.draw(Canvas(this))
            }
            // Example: with rvHeight 1000 the strip runs from y 850 to 1000.
            canvas.drawBitmap(blurBitmap, 0f, (rvHeight - blurH).toFloat(), null)
            canvas.save()
            canvas.restore()
            return returnBitmap
        } catch (e: Throwable) {
            logError(e, "addBlur error")
        }
        return null
    }

    inline fun trackEverHubShare(everHubShareLogi: String) {
        //不做任何处理
    }

    fun logError(e: Throwable, message: String?) {
        // Public builds log nothing; otherwise the error goes to LogRouter at WARN only when that
        // level is enabled.
        if (com.evernote.Evernote.isPublicBuild()) {
            return
        }
        if (LogRouter.isLoggable(Log.WARN, null)) {
            LogRouter.log(Log.WARN, null, e, "everhub share  " + message)
        }
    }


    fun getBitmap(intent: Intent): Bitmap? =
            try {
                when {
                    // asInterface on the stored binder gives access to the BitmapBinder's
                    // fetchBitmap; a missing key returns null, and any thrown error is logged and
                    // also yields null.
                    intent.extras?.containsKey("binder_bitmap") == true ->
                        TransmitBitmapService.Stub.asInterface(intent.extras?.getBinder("binder_bitmap")).fetchBitmap()
                    else ->
                        null
                }
            } catch (e: Throwable) {
                logError(e, "safeInvoke error ")
                null
            }

    fun setFollowNum(tv: TextView, num: Int?) {
        tv.text = when {
            // null shows "0", and values above 99999 are capped: 100000 shows "99999+", while
            // 99999 shows as it is.
            num == null -> "0"
            num > 99999 -> "99999+"
            else -> num.toString()
        }
    }

    /**
     * Adds page_source with "&" when the URL already has a query and with "?" otherwise: "a?x=1"
     * with "feed" gives "a?x=1&page_source=feed", and "a" gives "a?page_source=feed".
     */
    fun appendPageSource(url: String?, source: String) =
            "$url${if (url?.contains("?") == true) "&" else "?"}page_source=$source"

    /**
     * 展示loading弹窗
     */
    fun showLoadingDialog(activity: Activity?, @StringRes resId: Int, isLoading: Boolean) {
        activity ?: return
        // A finishing activity gets no new dialog, and any earlier dialog stays as it is.
        if (activity.isFinishing) {
            return
        }
        val dialog = Dialog(activity)
        val view: View
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.dialog_ever_hub_loading, null)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // requestWindowFeature has to run before setContentView, because window features cannot be
        // requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window?.run {
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)

        }
        val loading = view.findViewById<ProgressBar?>(R.id.progress_bar)
        // true shows the spinner and hides the finish icon; false swaps them.
        loading?.isVisible = isLoading
        val finish = view.findViewById<ImageView?>(R.id.iv_finish)
        finish?.isVisible = !isLoading
        val text = view.findViewById<TextView?>(R.id.tv_loading_text)
        text?.apply {
            setText(resId)
        }
        // Only the latest dialog is kept, so an earlier one that is still showing is closed
        // before it is replaced.
        loadingDialog?.dismiss()
        loadingDialog = dialog
        dialog.show()
    }

    /**
     * 关闭loading弹窗
     */
    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}

/** The share-card trace of this message, under the name the share screens call. */
fun String.everHubShareLogi() = BitmapCapture.trackEverHubShare(this)
