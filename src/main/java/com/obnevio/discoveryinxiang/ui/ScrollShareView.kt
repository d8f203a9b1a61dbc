/*
 * Shows a horizontally scrolling row of share items, each as wide as about 5.4 items across the
 * screen, or wider if its label needs it. Taps on the built-in items reach onClick, which maps the
 * view id to a share target, a log key and a channel name. It then asks the block set through
 * setShareBlock for a ShareInfo and launches the share. An optional save-to-album item uses its
 * own listener and stores a captured bitmap in the media store.
 */
package com.obnevio.discoveryinxiang.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.share.model.ShareInfo
import com.obnevio.discoveryinxiang.util.BitmapCapture
import com.obnevio.oldEverTask.R
import app.notebook.NotebookDbUtil
import share2.ShareLauncher
import share2.ShareTarget
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class ScrollShareView : HorizontalScrollView, View.OnClickListener {

    // The row of share targets in scroll_share.
    private val ll_share: LinearLayout get() = findViewById(R.id.ll_share)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflation must come first, because ll_share is looked up in the inflated layout and
        // updateChildWidths sets resetWidth, which addSaveToAlbumButton later reads.
        LayoutInflater.from(getContext()).inflate(R.layout.scroll_share, this, true)
        updateChildWidths()
        (0 until ll_share.childCount).forEach {
            // Only the children present right after inflation get this view as their listener.
            ll_share.getChildAt(it).setOnClickListener(this)
        }
    }

    private var shareBlock: ((ShareTarget, String?, String?) -> ShareInfo?)? = null
    /**
     * Reading this before updateChildWidths has run throws, since the delegate starts with no
     * value.
     */
    private var resetWidth by Delegates.notNull<Int>()

    // 按文字实际宽度调整各分享项的宽度
    private fun updateChildWidths() {
        // If dpToPx gives 39 for 13 on a screen 1080 pixels wide, the width is (1080 - 78) / 5.4 =
        // 185.6, which rounds to 186.
        resetWidth = ((resources.displayMetrics.widthPixels - NotebookDbUtil.dpToPx(context, 13) * 2) / 5.4).roundToInt()
        (0 until ll_share.childCount).forEach {
            // Children that are not TextViews keep their widths.
            with(ll_share.getChildAt(it) as? TextView ?: return@forEach) {
                layoutParams = layoutParams.apply {
                    width = maxOf(resetWidth, paint.measureText(this@with.text.toString()).toInt())
                }
            }
        }
    }

    fun addSaveToAlbumButton(shareTitle: String?, clickEvent: () -> Bitmap?) {
        val saveImage : (View) -> Unit = {
            if (!PermissionManager.get().isGranted(Permission.STORAGE)) {
                PermissionManager.get().requestPermissionAsync(Permission.STORAGE)
            } else {
                if (context is Activity) {
                    BitmapCapture.showLoadingDialog(context as Activity, R.string.ever_hub_saving, true)
                }
                // clickEvent runs synchronously inside the click, between showing and dismissing
                // the loading dialog.
                val bitmap = clickEvent()
                BitmapCapture.dismissLoading()
                bitmap?.let {
                    if (context is Activity) {
                        BitmapCapture.showLoadingDialog(context as Activity, R.string.ever_hub_saved_to_album, false)
                    }
                    // A title that is null or longer than 50 characters is replaced by a fixed
                    // title.
                    val title = (if (shareTitle == null || shareTitle.length > 50) {
                        "示例文库"
                    } else {
                        shareTitle
                    })
                    MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, title, title)
                }
            }
        }
        TextView(context).apply {
            setTextAppearance(context, R.style.style_ever_hub_share_channel)
            // This uses the same width rule as updateChildWidths, measured on the button label.
            val realWidth = maxOf(resetWidth, paint.measureText(resources.getString(R.string.ever_hub_save_to_album)).toInt())
            layoutParams = LinearLayout.LayoutParams(realWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            setText(R.string.ever_hub_save_to_album)

            resources.getDrawable(R.mipmap.ic_share_save_album).apply {
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's intrinsic size.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                setCompoundDrawables(null, this, null, null)
            }
            setOnClickListener(ClickEventListener(this@ScrollShareView, R.string.ever_hub_save_to_album, R.mipmap.ic_share_save_album, saveImage))
        }.let {
            // Index 5 places the button after the first five items; ll_share must already hold at
            // least five children, or addView throws.
            ll_share.addView(it, 5)
        }
    }

    fun shareWithChannel(context: Context?, shareInfo: ShareInfo, shareChannels: ShareTarget) {
        // A null or non-Activity context drops the share without any message.
        if (context != null && context is Activity) {
            ShareLauncher.getInstance().sendToApp(context, shareChannels, shareInfo)
        }
    }

    override fun onClick(view: View?) {
        var clickShare : ShareTarget? = null
        var clickKey : String? = null
        var channel : String? = null
        when (view?.id) {
            R.id.tv_share_wechat -> {
                clickShare = ShareTarget.WECHAT
                clickKey = "click_share_wechat"
                channel = "weixin"
            }
            R.id.tv_share_moment -> {
                clickShare = ShareTarget.MOMENTS
                clickKey = "click_share_moment"
                channel = "pengyouquan"
            }
            R.id.tv_share_weibo -> {
                clickShare = ShareTarget.WEIBO
                clickKey = "click_share_weibo"
                channel = "weibo"
            }
            R.id.tv_share_qq -> {
                clickShare = ShareTarget.QQ
                clickKey = "click_share_qq"
                channel = "qq"
            }
            R.id.tv_share_qzone -> {
                clickShare = ShareTarget.QZONE
                clickKey = "click_share_qzone"
                channel = "qzone"
            }
        }

        // An unknown id, an unset block, or a block that returns null all end the click without
        // sharing.
        if (clickShare != null) {
            shareBlock?.invoke(clickShare, clickKey, channel)?.let { shareInfo ->
                shareWithChannel(context, shareInfo, clickShare)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Screen width changes with the configuration, so every TextView item is resized, the save
        // button included.
        updateChildWidths()
    }

    /**
     * The block receives the target with its log key and channel, for example WECHAT,
     * click_share_wechat and weixin, and may return null to cancel the share.
     */
    fun setShareBlock(block: ((ShareTarget, logKey: String?, logValue: String?) -> ShareInfo?)?) {
        shareBlock = block
    }
}
