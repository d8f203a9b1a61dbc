/*
 * Builds a shareable card screen from a ShareInfo passed in by one of the Launcher functions, plus
 * an optional captured bitmap and selected article text. onCreate reads those extras and shows
 * exactly one of four content groups chosen by shareType. It then fills that group, draws a QR
 * code for the target URL and hands share and save-to-album actions to the scroll view. The edit
 * button opens an editor whose result comes back through onActivityResult into setOwnWords, which
 * stores the text, shows it and, while the signature line is blank, adds an avatar-and-name line.
 * shareType and ownWords are later read through trackCardFinish and getShareInfo.
 */
package com.obnevio.discoveryinxiang

import com.obnevio.discoveryinxiang.util.everHubShareLogi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.MindMapUtils
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DimensionUtil
import com.evernote.util.AppServices
import com.obnevio.discoveryinxiang.util.BitmapCapture
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.oldEverTask.R
import display.DisplayUtils

class EverHubShareCardActivity : EvernoteActivity(), View.OnClickListener {
    /**
     * Views are looked up lazily, so none of them may be touched before setContentView runs in
     * onCreate.
     */
    private val group_article: Group by lazy { findViewById<Group>(R.id.group_article) }
    private val group_article_select: Group by lazy { findViewById<Group>(R.id.group_article_select) }
    private val group_clipper_article: Group by lazy { findViewById<Group>(R.id.group_clipper_article) }
    private val group_own_words: Group by lazy { findViewById<Group>(R.id.group_own_words) }
    private val group_topic_title: Group by lazy { findViewById<Group>(R.id.group_topic_title) }
    private val iv_article: ImageView by lazy { findViewById<ImageView>(R.id.iv_article) }
    private val iv_back: ImageView by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val iv_clipper_article: ImageView by lazy { findViewById<ImageView>(R.id.iv_clipper_article) }
    private val iv_code: ImageView by lazy { findViewById<ImageView>(R.id.iv_code) }
    private val iv_share_capture: ImageView by lazy { findViewById<ImageView>(R.id.iv_share_capture) }
    private val iv_article_avatar: AvatarImageView by lazy { findViewById<AvatarImageView>(R.id.iv_article_avatar) }
    private val iv_clipper_article_avatar: AvatarImageView by lazy { findViewById<AvatarImageView>(R.id.iv_clipper_article_avatar) }
    private val scroll_share: com.obnevio.discoveryinxiang.ui.ScrollShareView by lazy { findViewById<com.obnevio.discoveryinxiang.ui.ScrollShareView>(R.id.scroll_share) }
    private val tv_article_from: TextView by lazy { findViewById<TextView>(R.id.tv_article_from) }
    private val tv_article_from_title: TextView by lazy { findViewById<TextView>(R.id.tv_article_from_title) }
    private val tv_article_select_content: TextView by lazy { findViewById<TextView>(R.id.tv_article_select_content) }
    private val tv_article_select_title: TextView by lazy { findViewById<TextView>(R.id.tv_article_select_title) }
    private val tv_article_title: TextView by lazy { findViewById<TextView>(R.id.tv_article_title) }
    private val tv_article_user: TextView by lazy { findViewById<TextView>(R.id.tv_article_user) }
    private val tv_cancel: TextView by lazy { findViewById<TextView>(R.id.tv_cancel) }
    private val tv_clipper_article_user: TextView by lazy { findViewById<TextView>(R.id.tv_clipper_article_user) }
    private val tv_edit: TextView by lazy { findViewById<TextView>(R.id.tv_edit) }
    private val tv_ever_hub_desc: TextView by lazy { findViewById<TextView>(R.id.tv_ever_hub_desc) }
    private val tv_ever_hub_title: TextView by lazy { findViewById<TextView>(R.id.tv_ever_hub_title) }
    private val tv_own_words: TextView by lazy { findViewById<TextView>(R.id.tv_own_words) }
    private val tv_share_user: TextView by lazy { findViewById<TextView>(R.id.tv_share_user) }
    private val tv_topic_desc: TextView by lazy { findViewById<TextView>(R.id.tv_topic_desc) }
    private val tv_topic_empty: TextView by lazy { findViewById<TextView>(R.id.tv_topic_empty) }
    private val tv_topic_title: TextView by lazy { findViewById<TextView>(R.id.tv_topic_title) }
    private val tv_title: TextView by lazy { findViewById<TextView>(R.id.tv_title) }
    private var shareInfo: ShareInfo? = null
    /**
     * Stays 1 (the article layout) when no ShareInfo extra is present; onCreate picks both the
     * visible group and the QR URL from it.
     */
    private var shareType = 1
    private var captureBitmap: Bitmap? = null
    /**
     * Text shown only for shareType 3; it is set only when the activity is started through
     * startWithArticleText.
     */
    private var articleSelectText: String? = null
    /**
     * Last text returned from the editor; it is sent back to the editor on the next edit, and
     * trackCardFinish reports whether it is non-empty.
     */
    private var ownWords: String? = null

    /**
     * Null or empty content hides the own-words group, which is how onCreate starts with null;
     * non-empty content is shown and logs an edit-success event on each return.
     */
    private fun setOwnWords(content: String?) {
        ownWords = content
        if (content.isNullOrEmpty()) {
            group_own_words.visibility = View.GONE
        } else {
            tv_own_words.text = content
            // 编辑后回来才打点
            ShareTracker.logShareWithAccount("card_share_edit_success")
            // Fill the share user line with avatar and name while it is still empty
            val shareUserName = tv_share_user.text.toString()
            // The signature line is filled only while it is blank, so later edits keep the first
            // avatar span; if no avatar URL is found, the line stays empty.
            if (shareUserName.trim().isEmpty()) {
                var avatarUrl: String? = null
                // The avatar comes from discovery user info when logged in there, otherwise from
                // the account photo URL, while createTitleSpan always takes the name from
                // discovery user info.
                if (DiscoveryUtils.isLoggedIn()) {
                    avatarUrl = DiscoveryUtils.getInstance().getUserInfo().avatarUrl
                } else {
                    val userInfo = AppServices.accountManager().account.info()
                    avatarUrl = userInfo.photoUrl
                }

                if (avatarUrl != null) {
                    // Loads into a custom target rather than an ImageView because the drawable
                    // ends up inside a text span, rounded with a 40dp corner transform.
                    Glide.with(tv_share_user)
                        .asDrawable()
                        .load(avatarUrl)
                        .apply(
                            RequestOptions().placeholder(R.drawable.ic_list_avatar)
                                .transform(RoundedCorners(DisplayUtils.dpToPx(this@EverHubShareCardActivity, 40f)))
                        )
                        .into(object : CustomTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                tv_share_user.text = createTitleSpan(resource)
                            }

                            // When Glide clears the target, the placeholder, if there is one,
                            // replaces the avatar in the span.
                            override fun onLoadCleared(placeholder: Drawable?) {
                                if (placeholder != null) {
                                    tv_share_user.text = createTitleSpan(placeholder)
                                }
                            }

                        })
                }
            }
            group_own_words.visibility = View.VISIBLE
        }
    }

    /**
     * The text is a dash, three spaces and the nickname, and the middle space (index 2 to 3) is
     * replaced by the avatar resized to 20dp square. For the nickname Ann the text is "—   Ann",
     * with the image between the dash and the name and one space on each side.
     */
    private fun createTitleSpan(avatar: Drawable): SpannableString {
        return SpannableString(
            "—   ${DiscoveryUtils.getInstance().getUserInfo().nickname}").apply {
            avatar.setBounds(0, 0, DisplayUtils.dpToPx(this@EverHubShareCardActivity, 20f), DisplayUtils.dpToPx(this@EverHubShareCardActivity, 20f))
            setSpan(
                ImageSpan(
                    avatar,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        2
                    } else {
                        1
                    }
                ),
                2,
                3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Any returned Intent, whatever its request or result code, updates own words from the
     * "own_words" extra, the same key onClick sends to the editor; a null Intent leaves them
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            val ownWords = data.getStringExtra("own_words")
            setOwnWords(ownWords)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows selectGroup only when it is the chosen group and hides it otherwise; onCreate calls
     * this once for each of the four groups.
     */
    private fun setGroupVisible(selectGroup: Group, group: Group) {
        selectGroup.visibility = if (selectGroup == group) View.VISIBLE else View.GONE
    }

    /**
     * Fills an article card with cover, author avatar and author name. A null ShareInfo or a null
     * or empty articleImg loads the default cover drawable; otherwise the image URL string is
     * loaded, with the default as placeholder.
     */
    private fun bindArticleCard(ivArticle: ImageView, ivAvatar: AvatarImageView, tvTitle: TextView) {
        val url = if (shareInfo == null || shareInfo?.articleImg == null || shareInfo?.articleImg?.length ?: 0 <= 0)
            R.drawable.ic_ever_hub_card_share_default else shareInfo?.articleImg
        Glide.with(ivArticle)
            .asDrawable()
            .load(url)
            .apply(
                RequestOptions().placeholder(R.drawable.ic_ever_hub_card_share_default)
            )
            .into(ivArticle)
        shareInfo?.let {
            it.articleAuthorAvatar?.let { avatar ->
                ivAvatar.loadUrl(avatar)
            }
        }

        tvTitle.text = shareInfo?.articleAuthor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_share)
        // Extras are read only when the intent has any; the bitmap is fetched back through
        // BitmapCapture, which the Launcher functions filled.
        intent?.extras?.let {
            captureBitmap = intent?.let { currentIntent -> BitmapCapture.getBitmap(currentIntent) }
            if (it.containsKey(EXTRA_KEY_SHARE_INFO)) {
                // A missing or null share_model extra leaves shareType at 1.
                shareInfo = it.getSerializable(EXTRA_KEY_SHARE_INFO) as ShareInfo?
                shareType = shareInfo?.shareType ?: 1
            }
            if (it.containsKey(EXTRA_KEY_ARTICLE_SELECT_TEXT)) {
                articleSelectText = it.getString(EXTRA_KEY_ARTICLE_SELECT_TEXT)
            }
        }
        tv_title.setText(R.string.ever_hub_generate_card)
        // Starts with the own-words group hidden; the null argument logs no edit event.
        setOwnWords(null)
        // Types 1, 2 and 3 each have their own group, and every other value, 5 included, uses the
        // topic group.
        val group = when (shareType) {
            1 -> group_article
            2 -> group_clipper_article
            3 -> group_article_select
            else -> {
                group_topic_title
            }
        }
        setGroupVisible(group_article, group)
        setGroupVisible(group_article_select, group)
        setGroupVisible(group_topic_title, group)
        setGroupVisible(group_clipper_article, group)

        tv_topic_empty.visibility = View.GONE
        when (shareType) {
            1 -> {
                bindArticleCard(
                    iv_article,
                    iv_article_avatar,
                    tv_article_user
                )
                tv_article_title.text = shareInfo?.title
            }
            2 -> {
                bindArticleCard(
                    iv_clipper_article,
                    iv_clipper_article_avatar,
                    tv_clipper_article_user
                )
            }
            3 -> {
                // The heading is the localized extract string formatted with the current nickname.
                tv_article_select_title.text = String.format(
                    getString(R.string.ever_hub_share_user_extract),
                    DiscoveryUtils.getInstance().getUserInfo().nickname
                )
                tv_article_select_content.text = articleSelectText
                tv_article_from.setText(R.string.from_article)
                tv_article_from_title.text = shareInfo?.title
            }
            else -> {
                // The empty-topic hint shows only when no capture bitmap was passed.
                tv_topic_empty.visibility = if (captureBitmap != null) View.GONE else View.VISIBLE
                var topicTitle = shareInfo?.title
                val isTag = shareType == 5
                // For type 5, a title wrapped in 【】 is unwrapped, so "【AI】" becomes "AI"; a title
                // that does not both start and end with these brackets is kept as is.
                if (isTag && topicTitle != null && topicTitle.startsWith("【") && topicTitle.endsWith("】")) {
                    // 标签 title 去掉【】
                    topicTitle = topicTitle.substringAfter("【").substringBeforeLast("】")
                }
                tv_topic_title.text = topicTitle
                tv_topic_desc.setText(if (isTag) R.string.ever_hub_tag else R.string.ever_hub_topic)
            }
        }
        "share card url : ${shareInfo?.targetUrl}".everHubShareLogi()
        // Type 2 uses targetUrl unchanged, while type 3 and all others append a page_source
        // parameter. The joiner is "&" when the URL already has "?" and "?" otherwise, so "p?id=7"
        // becomes "p?id=7&page_source=…". A null targetUrl gives null.
        val shareUrlWithCode = when (shareType) {
            2 -> {
                shareInfo?.targetUrl
            }

            3 -> { // 文章选摘
                shareInfo?.targetUrl?.let {
                    val queryStringStandardConnector = if (it.contains("?")) "&" else "?"
                    "${it}${queryStringStandardConnector}page_source=android_shitang_share_select_text"
                }
            }

            else -> {
                shareInfo?.targetUrl?.let {
                    val queryStringStandardConnector = if (it.contains("?")) "&" else "?"
                    "${it}${queryStringStandardConnector}page_source=android_shitang_share_card"
                }
            }
        }
        // The QR code is drawn 57dp square, in the dark colour on white.
        val bpQRCode = DimensionUtil.generateQrCode(
            shareUrlWithCode,
            DisplayUtils.dpToPx(this, 57f),
            DisplayUtils.dpToPx(this, 57f),
            null,
            null,
            "0",
            ContextCompat.getColor(this, R.color.yxcommon_day_ff000000_1),
            ContextCompat.getColor(this, R.color.white)
        )
        iv_code.setImageBitmap(bpQRCode)
        tv_ever_hub_title.text = "印象识堂"
        tv_ever_hub_desc.text = "长按识别二维码 阅读全部内容"
        // The capture image view shows the passed bitmap, or is hidden when none came.
        if (captureBitmap == null) {
            iv_share_capture.visibility = View.GONE
        } else {
            iv_share_capture.visibility = View.VISIBLE
            iv_share_capture.setImageBitmap(captureBitmap)
            "share capture height:${captureBitmap?.height};width:${captureBitmap?.width}".everHubShareLogi()
        }
        // Both helpers receive this activity; trackCardFinish and getShareInfo expose its private
        // fields outside the class.
        scroll_share.setShareBlock(
            EverHubShareCardShareAction(
                this
            )
        )
        scroll_share.addSaveToAlbumButton(
            shareInfo?.title,
            EverHubShareCardBitmapProvider(
                this
            )
        )
        tv_edit.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_edit -> {
                ShareTracker.logShareWithAccount("card_share_edit")
                // Opens the editor with the current own words under "own_words" and request code
                // 1; the result returns through onActivityResult.
                startActivityForResult(
                    MindMapUtils.createIntentWithExtras(this, EverHubOwnWordsEditActivity::class.java,
                        "own_words" to ownWords
                    ), 1
                )
            }
            // Back and cancel both close the screen without a result.
            R.id.iv_back, R.id.tv_cancel -> finish()
        }
    }

    /**
     * Each start function ignores a null context and logs a preview event, with source
     * "article_select" when shareType is 3.
     */
    companion object Launcher {
        private const val EXTRA_KEY_SHARE_INFO = "share_model"
        private const val EXTRA_KEY_ARTICLE_SELECT_TEXT = "article_select_text"
        fun start(
            context: Context?,
            shareInfo: ShareInfo
        ) {
            if (context != null) {
                val intent = MindMapUtils.createIntentWithExtras(context, EverHubShareCardActivity::class.java,
                    EXTRA_KEY_SHARE_INFO to shareInfo
                )
                // The bitmap moves into the intent through BitmapCapture, which onCreate reads
                // back, and is cleared on shareInfo before the activity starts.
                shareInfo.bmp?.let {
                    BitmapCapture.putBitmapExtra(intent, it)
                    shareInfo.bmp = null
                }
                shareInfo.setMsgTypeToImg()
                context.startActivity(intent)
                ShareTracker.logShareWithAccount(
                    "share_finish_card_previewshow",
                    source = if (shareInfo.shareType == 3) {
                        "article_select"
                    } else {
                        null
                    },
                    to = null,
                    customContent = null
                )
            }
        }

        /**
         * Same steps as start, and it also passes the selected text that shareType 3 displays.
         */
        fun startWithArticleText(
            context: Context?,
            articleSelectText: String?,
            shareInfo: ShareInfo
        ) {
            if (context != null) {
                val intent = MindMapUtils.createIntentWithExtras(context, EverHubShareCardActivity::class.java,
                    EXTRA_KEY_SHARE_INFO to shareInfo
                )
                shareInfo.bmp?.let {
                    BitmapCapture.putBitmapExtra(intent, it)
                    shareInfo.bmp = null
                }
                shareInfo.setMsgTypeToImg()
                intent.putExtra(EXTRA_KEY_ARTICLE_SELECT_TEXT, articleSelectText)
                context.startActivity(intent)
                ShareTracker.logShareWithAccount(
                    "share_finish_card_previewshow",
                    source = if (shareInfo.shareType == 3) {
                        "article_select"
                    } else {
                        null
                    },
                    to = null,
                    customContent = null
                )
            }
        }

        /**
         * Performs exactly the same steps as start.
         */
        fun startPreview(
            context: Context?,
            shareInfo: ShareInfo
        ) {
            if (context != null) {
                val intent = MindMapUtils.createIntentWithExtras(context, EverHubShareCardActivity::class.java,
                    EXTRA_KEY_SHARE_INFO to shareInfo
                )
                shareInfo.bmp?.let {
                    BitmapCapture.putBitmapExtra(intent, it)
                    shareInfo.bmp = null
                }
                shareInfo.setMsgTypeToImg()
                context.startActivity(intent)
                ShareTracker.logShareWithAccount(
                    "share_finish_card_previewshow",
                    source = if (shareInfo.shareType == 3) {
                        "article_select"
                    } else {
                        null
                    },
                    to = null,
                    customContent = null
                )
            }
        }

        /**
         * Logs the finish event with the chosen share target, the article_select source for type
         * 3, and whether own words were added.
         */
        fun trackCardFinish(activity: EverHubShareCardActivity, shareModel: String?) {
            ShareTracker.logShareWithAccount(
                "share_finish_card_finish", source = if (activity.shareType == 3) "article_select" else null,
                to = shareModel
                , customContent = !activity.ownWords.isNullOrEmpty()
            )
        }

        fun getShareInfo(activity: EverHubShareCardActivity): ShareInfo? {
            return activity.shareInfo
        }
    }
}
