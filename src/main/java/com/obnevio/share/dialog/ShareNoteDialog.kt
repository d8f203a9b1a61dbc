/*
 * Builds and runs the public sharing dialog for one note. It lays out the channel buttons, sends
 * their clicks to a ShareChannelHandler, and shows whether the note is published to the homepage.
 * The companion keeps a single live dialog in instance: showShareNoteDialog sets it, dismiss
 * clears it, and checkNoteExists and ExistsCallback read it to start a spinner and later call
 * updatePublishState. The dialog must already be shown, so that onCreate has inflated its views,
 * before checkNoteExists can attach the spinner. Unpublishing sends its own request after a
 * confirmation prompt.
 */
package com.obnevio.share.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import display.DisplayUtils
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.Global2
import com.evernote.util.ToastUtils
import com.sina.weibo.sdk.WbSdk
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.evernote.ui.helper.NoteCursorList
import com.obnevio.login.LoginHelper
import com.obnevio.oldEverTask.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.bean.ShareBusBean
import com.evernote.AppPreferences
import httpclient.HttpClient
import eventbus.BadgeNotifier
import httpcallback.HttpCallback2
import sharecallback.ShareTypeMappings
import kotlin.jvm.internal.Ref
import enums.ActivationResult
import share3.ShareChannel
import share3.ShareChannelHandler
import shareview.ShareNoteView
import org.json.JSONException
import org.json.JSONObject
import share2.ShareTarget

/**
 * shareType selects which sections onCreate shows, through ShareTypeMappings. showHomepage is only
 * stored here and returned by isShowHomepage.
 */
class ShareNoteDialog private constructor(activity: Activity, private val noteGuid: String, private val shareContent: String?, private val showHomepage: Boolean, private val shareType: Int) : ShareBaseDialog(activity), View.OnClickListener, ShareNoteView {

    /**
     * Set in onCreate, the same place the channel click listeners are attached, so it is non-null
     * by the time a channel button can be clicked.
     */
    private var sharePresenter: ShareChannel? = null

    init {
        this.activity = activity
    }

    fun isShowHomepage(): Boolean {
        return this.showHomepage
    }

    override fun getNoteGuid(): String? {
        return this.noteGuid
    }

    /**
     * Returns an empty string for both null and empty content, never null.
     */
    fun getShareContent(): String {
        return if (TextUtils.isEmpty(shareContent)) "" else shareContent!!
    }

    /** A note of a business notebook is shared through the business note store. */
    override fun isBusinessNote(): Boolean {
        // Any exception from the account or note-type lookup counts as a non-business note.
        return runCatching {
            Global2.accountManager().getAccount().notes().getNoteType(noteGuid) == NoteCursorList.NoteListType.BUSINESS
        }.getOrDefault(false)
    }

    override fun getNoteStoreUrl(): String? {
        val info = Global2.accountManager().getAccount().info()
        // Uses the same note-type check to choose the store URL, so a failed lookup falls back to
        // the personal note store.
        return if (isBusinessNote()) info.getBusinessNoteStoreUrl() else info.getNoteStoreUrl()
    }

    override fun isActive(): Boolean {
        // Active means the dialog window is currently showing.
        return isShowing
    }

    override fun showLoading() {
        showProgressDialog()
    }

    override fun hideLoading() {
        dismissProgressDialog()
    }

    override fun dismiss() {
        // Clearing the shared instance on every dismiss means later exists responses see null
        // instead of a closed dialog.
        instance = null
        super.dismiss()
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
    }

    override fun isProgressShowing(): Boolean {
        return super.isProgressShowing()
    }

    override fun showProgressDialog() {
        super.showProgressDialog()
    }

    /**
     * This uses this dialog's own views.
     */
    fun updatePublishState(published: Boolean) {
        // A published note's homepage row stops reacting to clicks; instead publish_note_decor_txt
        // becomes visible below, and its click starts the unpublish prompt.
        if (published) {
            findViewById<View>(R.id.share_to_homepage_layout)!!
                    .setOnClickListener(null)
        } else {
            findViewById<View>(R.id.share_to_homepage_layout)!!
                    .setOnClickListener(this)
        }
        //分享到首页
        val logo = findViewById<ImageView>(R.id.publish_notes_logo)
        val title = findViewById<TextView>(R.id.publish_notes_desc)
        val decor = findViewById<ImageView>(R.id.publish_note_decor)
        val decorTxt = findViewById<TextView>(R.id.publish_note_decor_txt)
        // Both states show the logo and title. Only the image, the text and which decor view is
        // visible differ.
        run {
            logo!!.visibility = View.VISIBLE
            title!!.visibility = View.VISIBLE
        }
        if (published) {
            logo!!.setImageResource(R.drawable.unpublish_notes_logo)
            title!!.setText(R.string.publish_note_has_been_published)
            decor!!.visibility = View.GONE
            decorTxt!!.visibility = View.VISIBLE
        } else {
            logo!!.setImageResource(R.drawable.publish_notes_logo)
            title!!.setText(R.string.publish_note_to_homepage)
            decor!!.visibility = View.VISIBLE
            decorTxt!!.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each app channel shares only when the needed app is installed, but records the click
            // event either way.
            R.id.dialog_share_wechat -> {
                if (sharePresenter!!.isWechatInstalled) {
                    sharePresenter!!.shareMiniProgram()
                }
                Tracker2.track("sharing", "public_share", "click_public_share_WeChat", null)
            }
            R.id.dialog_share_moment -> {
                if (sharePresenter!!.isWechatInstalled) {
                    sharePresenter!!.shareForPublic(ShareTarget.MOMENTS)
                }
                Tracker2.track("sharing", "public_share", "click_public_share_moments", null)
            }
            R.id.dialog_share_qq -> {
                if (sharePresenter!!.isQqInstalled) {
                    sharePresenter!!.shareForPublic(ShareTarget.QQ)
                }
                Tracker2.track("sharing", "public_share", "click_public_share_QQ", null)
            }
            R.id.dialog_share_qzone -> {
                if (sharePresenter!!.isQqInstalled) {
                    sharePresenter!!.shareForPublic(ShareTarget.QZONE)
                }
                Tracker2.track("sharing", "public_share", "click_public_share_QZone", null)
            }
            R.id.dialog_share_link -> {
                // Passes null instead of a specific target; unlike the app channels, this branch
                // has no install check.
                sharePresenter!!.shareForPublic(null)
                Tracker2.track("sharing", "public_share", "click_public_share_copylink", null)
            }
            R.id.dialog_share_stop -> {
                sharePresenter!!.stopPublicSharing()
                Tracker2.track("sharing", "public_share", "click_public_share_stop", null)
            }
            R.id.share_to_homepage_layout -> {
                Tracker2.track("discover", "click_publish", "", null)
                // Opens the publish preview for this note, then closes the sharing dialog, which
                // also clears instance.
                context.startActivity(PreviewNoteWebActivity.createIntent(context, noteGuid))
                dismiss()
            }
            R.id.dialog_share_weibo -> {
                // Weibo is checked through its own SDK instead of the channel handler, and a toast
                // appears when it is missing.
                if (WbSdk.isWbInstall(activity)) {
                    sharePresenter!!.shareForPublic(ShareTarget.WEIBO)
                } else {
                    ToastUtils.showShortResource(R.string.weibo_not_installed)
                }
                Tracker2.track("sharing", "public_share", "click_public_share_Weibo", null)
            }
            R.id.dialog_share_dismiss -> dismiss()
            R.id.publish_note_decor_txt -> {
                // The confirm label is on the negative button and cancel is on the positive one;
                // only confirm sends the unpublish request.
                ENAlertDialogBuilder(v.context)
                        .setMessage(R.string.unpublish_confirm_dialog_title)
                        .setNegativeButton(R.string.confirm
                        ) { dialog, which ->
                            var authToken: String
                            // Starts empty, so the request still goes out with an empty auth
                            // header if the account lookup throws.
                            authToken = ""
                            try {
                                authToken = Global2.accountManager().getAccount().info().authToken
                            } catch (e: Exception) {
                            }
                            val sr = HttpClient.getInstance().newRequestWithBody()
                            sr.addHeader("auth", authToken)
                            sr.addParam("noteGuid", noteGuid)
                            sr.url(Global2.accountManager().getAccount().info().serviceUrl + "/third/discovery/client/restful/public/blog-note/unpublish")
                            sr.execute(object : HttpCallback2() {
                                override fun onSuccess(statusCode: Int, response: String?) {
                                    ToastUtils.showShortResource(R.string.unpublish_suc_toast)
                                    // Resets the views to the unpublished look before dismiss
                                    // clears instance.
                                    updatePublishState(false)
                                    dismiss()
                                }

                                // Failures are ignored: no toast is shown, and the dialog stays
                                // open in the published state.
                                override fun onFailure(statusCode: Int, response: String?) {
                                }
                            })
                        }
                        .setPositiveButton(R.string.cancel, DismissClickListener)
                        .create()
                        .show()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.dialog_share_note)

        // The image and report entries are not offered in this dialog.
        findViewById<View>(R.id.dialog_share_image)!!.visibility = View.GONE
        findViewById<View>(R.id.dialog_share_report)!!.visibility = View.GONE

        sharePresenter = ShareChannelHandler(activity, this)

        // Converts 65 dp to pixels with rounding. For example, at density 1.5, 97.5 + 0.5
        // truncates to 98.
        val lpWidth = (65 * activity!!
                .resources
                .displayMetrics
                .density + 0.5f).toInt()

        val ids = intArrayOf(R.id.dialog_share_wechat,
                R.id.dialog_share_moment,
                R.id.dialog_share_weibo,
                R.id.dialog_share_qq,
                R.id.dialog_share_qzone,
                R.id.dialog_share_link,
                R.id.dialog_share_stop)

        // Config keys; "image" and "report" belong to views that stay hidden here, so ids[i] maps to keys[i + 1]
        val keys = arrayOf("image", "wechat", "wechatmoments", "weibo", "qq", "qzone", "copylink", "stop", "report")

        var config: JSONObject = JSONObject()
        // An empty or unparseable config leaves config empty, so every button keeps the visibility
        // set in the layout.
        val str = AppPreferences.getDefaultPreferences().getString("shareItemsConfig", "")
        if (!TextUtils.isEmpty(str)) {
            try {
                config = JSONObject(str)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        // Indexes 0 to 6 cover the seven ids. A button missing from the layout, or without layout
        // params, is skipped and gets no click listener.
        for (i in 0..6) {
            val share = findViewById<TextView>(ids[i])
            share ?: continue
            val lp = share.layoutParams
            lp ?: continue
            share.layoutParams.width = lpWidth
            share.setOnClickListener(this)

            // Example: i = 2 is the weibo button and reads key "weibo". It is shown only when the
            // stored value equals the string "true" and hidden for any other value, while an
            // absent key leaves it unchanged.
            if (config.has(keys[i + 1])) {
                share.visibility = if (config.get(keys[i + 1]) == true.toString()) View.VISIBLE else View.GONE
            }
        }

        findViewById<View>(R.id.dialog_share_dismiss)?.setOnClickListener(this)
        findViewById<View>(R.id.share_to_homepage_layout)?.setOnClickListener(this)
        findViewById<View>(R.id.publish_note_decor_txt)?.setOnClickListener(this)

        BadgeNotifier.getInstance().register(this)
        Tracker2.track("sharing", "public_share", "click_public_share", null)

        // The mapped case picks the layout. Case 1 shows the homepage row, icon title and
        // container. Case 2 hides only the homepage row. Case 3 shows only the homepage row. Any
        // other value leaves the layout as inflated.
        when (ShareTypeMappings.caseByOrdinal[ActivationResult.ordinal(shareType)]) {
            1 -> {
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.VISIBLE

            }
            2 -> {
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.GONE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.VISIBLE
            }
            3 -> {
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.GONE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.GONE
            }
        }

    }

    @RxBusSubscribe
    @Keep
    fun shareBusEvent(bean: ShareBusBean) {
        // Only a successful share closes the dialog; any other result leaves it open.
        if (bean.isShareSuccess)
            dismiss()
    }

    companion object {
        /**
         * The one dialog that checkNoteExists and ExistsCallback work on; dismiss resets it to
         * null.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: ShareNoteDialog? = null

        /**
         * Shows the share dialog, or opens the phone binding screen when the account has no mobile number.
         */
        @JvmStatic
        fun showShareNoteDialog(activity: Activity, noteGuid: String, shareContent: String?, needRefresh: Boolean, showHomepage: Boolean, shareType: Int) {
            try {
                val account = Global2.accountManager().getAccount()
                val info = account.info()
                // With no phone number the dialog is never created, and this return also skips the
                // homepage check below.
                if (TextUtils.isEmpty(info.getPhoneNumber())) {
                    LoginHelper.startPhoneBinding(activity, "")
                    return
                }

                // Replaces any earlier reference. show runs onCreate, so the views exist for the
                // lookups that follow.
                instance = ShareNoteDialog(activity, noteGuid, shareContent, needRefresh, shareType)
                instance!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs after show, so it acts on the inflated layout and overrides the homepage row
            // visibility that onCreate's share type case set.
            if (!showHomepage) {
                instance!!.findViewById<View>(R.id.share_to_homepage_layout)!!.visibility = View.GONE
            }
        }

        fun checkNoteExists(noteGuid: String?) {
            // Stays empty if the account lookup throws; the request is still sent.
            var token = ""
            try {
                val account = Global2.accountManager().getAccount()
                val info = account.info()
                token = info.authToken
            } catch (e: Exception) {

            }

            // A null guid sends no request and starts no spinner.
            if (noteGuid == null) {
                return
            }

            // The holder lets the callback reach the spinner view found here. It stays null when
            // no dialog is showing.
            val loadingHolder = Ref.ObjectRef<ImageView?>()
            loadingHolder.element = null
            val shareDialog = instance
            if (shareDialog != null && shareDialog.isShowing) {
                loadingHolder.element = shareDialog.findViewById<ImageView>(R.id.everhub_state_loading)!!
                // Spins the loading view around a pivot 12 dp from its left and top edges. Each
                // turn takes 300 ms, and it repeats without end until ExistsCallback clears the
                // animation.
                val rotateAnimation = (RotateAnimation(0f, 360f, DisplayUtils.dpToPx(loadingHolder.element!!.context, 12f) * 1.0f, DisplayUtils.dpToPx(loadingHolder.element!!.context, 12f) * 1.0f))
                rotateAnimation.duration = 300
                rotateAnimation.repeatCount = -1
                loadingHolder.element!!.startAnimation(rotateAnimation)
            }

            val sr = HttpClient.getInstance().newRequestWithBody()
            sr.addHeader("auth", token)
            sr.addParam("noteGuid", noteGuid)
            sr.url(Global2.accountManager().getAccount().info().serviceUrl + "/third/discovery/client/restful/public/blog-note/exists")
            sr.execute(ExistsCallback(loadingHolder))
        }


        /**
         * Cancel handler for the unpublish prompt; it closes only that prompt and leaves the share
         * dialog open.
         */
        private object DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
    }
}
