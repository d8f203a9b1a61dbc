/*
 * Shows one published note in a WebView, with a bottom bar for comments, likes, saves and sharing,
 * and a second WebView in a comment panel that is inflated only for clipped articles. onCreate
 * picks the page URL from the launch extras. The note's metadata then reaches noteFeedsItem in one
 * of two ways: the page calls setQuateLinInfo through the JavaScript bridge, or, for clipped
 * articles, a POST to the blog-note endpoint returns it. bindNoteState copies that metadata into
 * the bar's views. Comment text is typed in EverHubCommentInputActivity under request codes 1 to 4
 * and injected back into the matching page by onActivityResult. onResume, onPause and
 * accumulateTimes add up stay time and read time, and onDestroy reports both totals.
 */
package com.obnevio.discoveryinxiang;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evernote.client.tracker.Tracker2;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.WebViewCrashHandlingClient;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.evernote.util.UrlUtils;
import com.google.gson.Gson;
import httpcallback.HttpCallback2;
import config.ConfigurationManager;
import app.deeplink.DeepLinkHandler;
import eventbus.BadgeNotifier;
import logging.Logger2;
import httpclient.HttpClient;
import net.jalvovia.RequestBuilder;
import net.jalvovia.HttpRequest2;
import app.ui.ThemeHelper;
import tracking.event.CustomDimension;
import com.obnevio.discoveryinxiang.model.QuateLin;
import com.obnevio.discoveryinxiang.model.CommentInfo;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.EverHubDetailWebView;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.oldEverTask.R;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the share dialog's refresh listener and bitmap source. Before the metadata
 * arrives, most actions return early because noteFeedsItem is still null.
 */
public class EverHubNoteDetailWebActivity extends LockableActivity implements View.OnClickListener, ShareDialogFragment.RefreshListener, ShareDialogFragment.BitmapRequester {

    /**
     * Sent as the numeric event value with both timing events in onDestroy; the durations
     * themselves go in the "duration" parameter.
     */
    public static final int ZERO = 0;

    private AvatarImageView avatarView;
    private TextView nickNameView;
    private ImageView optionButton;
    private EverHubDetailWebView webView;
    private EverHubDetailWebView commentWebView;
    private ViewStub clipCommentStub;
    private View inputButton;
    private View likeButton;
    private LinearLayout userInfoTitleLayout;
    /**
     * Set to true by bindNoteState or a successful like, and to false by a successful unlike. It
     * decides whether a tap on the like button sends like or unlike.
     */
    private boolean liked;
    private TextView likedCountsView;
    private TextView savedCountsView;
    private View saveButton;
    /**
     * Only ever set to true, by bindNoteState or a completed save. Together with hasSavedByViewer
     * it blocks a second save request.
     */
    private boolean saved;
    private LottieAnimationView likeAnimView;
    /**
     * Note identifier sent in the like, unlike and save requests and in tracking events. It comes
     * from the launch URL's last path segment or from the "extra_guid" extra.
     */
    private String noteGuid;
    /**
     * Read from "from_param" and used only when sharing: 1, 4 and 6 mark the share as coming from
     * the note detail, 2 from the public note detail, and 5 from the topic list.
     */
    public int fromParam;
    private ImageView shareButton;
    private TextView titleView;
    private long totalStayTime; // 总展示时间

    private long sessionStartTime; // 单个展示时间

    private long totalReadTime; // 总阅读时间

    private long readStartTime; // 单个阅读时间

    /**
     * True only when launched through createClipperIntent. It switches comments to the inflated
     * panel, selects request codes 3 and 4 instead of 1 and 2, and makes onCreate fetch the
     * metadata over HTTP.
     */
    private boolean isClipper;
    private ImageView commentButton;
    private TextView commentCountsView;
    /**
     * Filled by setCurrentReplyInfo from the page and passed to the input screen when the page
     * reports a tap on reply.
     */
    private String replyNickname;
    private String replyId;
    /**
     * Null until showCommentPanel inflates clipCommentStub. Its translationY then tracks whether
     * the panel is slid out of view.
     */
    private View commentPanel;
    /**
     * Draft key returned by the comment input screen. setCommentInfo clears that draft once the
     * page confirms the comment succeeded.
     */
    private String lruKey;
    private ImageView refreshButton;
    private View loadingCover;

    /**
     * Null until metadata arrives from the page bridge or the clipper request. Like, save, share
     * and comment-panel actions all check it first, and read time is counted only while it is set.
     */
    NoteFeedsItem noteFeedsItem;

    @Override
    public void requestBitmap(Function1<Bitmap, Unit> callback) {
        // The share dialog gets its image from the main article WebView, never from the comment
        // panel.
        webView.captureScreenshot(callback);
    }

    @Override
    public void onRefresh() {
        // A refresh requested by the share dialog closes this screen instead of reloading it.
        finish();
    }

    /**
     * Registered as "commonNativeActionHandler" on both web views, so scripts in either page can
     * open the report screen.
     */
    class CommonNativeActionHandler {

        /**
         * @param id 被举报者的id
         */
        @JavascriptInterface
        public void showReportPage(String id) {
            // Opens the report page at the account's service URL plus "/page/report/" and the
            // given id, in a WebActivity that carries the session cookie.
            startActivity(WebActivity.createIntentWithCookie(EverHubNoteDetailWebActivity.this, Uri.parse(getAccount().getInfo().getServiceUrl() + "/page/report/" + id), true, false));
        }
    }

    /**
     * Registered as "discoveryHandlers" on both web views. Android runs JavascriptInterface
     * methods on a WebView background thread, so the methods here that touch views do it through
     * runOnUiThread or webView.post.
     */
    class DiscoveryHandlers {
        @JavascriptInterface
        public void setQuateLinInfo(String payload) {
            // Only the payload length is logged, not its content. A null payload would throw here,
            // before any parsing.
            Logger2.log("feeds_NoteFeedsDetailWebActivity_setQuateLinInfo: " + payload.length());
            QuateLin bn = new Gson().fromJson(payload, QuateLin.class);
            // The note metadata sits under a "quateLin" key in the payload, so the model is
            // unwrapped before it is stored and handed to the WebView.
            noteFeedsItem = bn.quateLin;
            webView.setNoteInfo(noteFeedsItem);
            // View updates from the new metadata must run on the UI thread, so the work goes to
            // DetailLoadRunnable through runOnUiThread instead of running on this bridge thread.
            EverHubNoteDetailWebActivity.this.runOnUiThread(new DetailLoadRunnable(EverHubNoteDetailWebActivity.this));
            // Read time starts counting only from this point. accumulateTimes adds read time only
            // when noteFeedsItem is non-null.
            readStartTime = System.currentTimeMillis();
        }

        @JavascriptInterface
        public void openTagThemePage(String payload) {
            // Malformed JSON is logged and leaves json null, so the method returns without opening
            // anything.
            JSONObject json = null;
            try {
                json = new JSONObject(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json == null) {
                return;
            }
            // optString returns "" when "tagName" is missing, so the isEmpty check skips both
            // tracking and navigation in that case.
            final String tagName = json.optString("tagName");
            if (!TextUtils.isEmpty(tagName)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("tag_name", tagName);
                map.put("noteid", noteGuid);
                Tracker2.trackEventWithDimensions("discover", "shitang_tag", "click_article_tag", null, map);
                EverhubTopicListActivity.startTagList(EverHubNoteDetailWebActivity.this, tagName);
            }
        }

        @JavascriptInterface
        public void setCurrentReplyInfo(String payload) {
            JSONObject json = null;
            try {
                json = new JSONObject(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json == null) {
                return;
            }
            // Missing keys become empty strings. A reply opened later with these values goes to
            // the input screen as a reply to an empty name and id.
            replyNickname = json.optString("nickname");
            replyId = json.optString("replyId");
        }

        @JavascriptInterface
        public void openHomePage(String userId) {
            Logger2.log("feeds_NoteFeedsDetailWebActivity_openHomePage " + userId);
            try {
                // The id must be a decimal int. For example, "1024" opens that user's home page,
                // while "u1024" or a value beyond int range is logged and ignored.
                HomePageActivity.startWithSource(EverHubNoteDetailWebActivity.this, Integer.parseInt(userId), "");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openHomePageByEncryptedId(String userId) {
            HashMap<String, String> map = new HashMap<>();
            map.put("source", "comment");
            Tracker2.trackEventWithDimensions("discover", "homepage", "click_homepage", null, map);
            // This variant passes the id through unparsed and tags the visit with source
            // "comment".
            HomePageActivity.startWithEncryptedId(EverHubNoteDetailWebActivity.this, userId, "comment");
        }

        @JavascriptInterface
        public void didTapReplyButton() {
            // Request code 4 routes the result to the comment panel's page and code 2 to the main
            // page; onActivityResult calls handlePublishReply on whichever one applies.
            startActivityForResult(EverHubCommentInputActivity.newIntent(EverHubNoteDetailWebActivity.this, noteGuid, replyNickname, replyId), isClipper ? 4 : 2);
        }

        /**
         * Cross-fades the toolbar over 250 ms. When visible is true, the title fades from 0 to 1
         * alpha and the author block fades from 1 to 0; false does the reverse. After the fade,
         * the view that ended at zero alpha is set to GONE so it stops taking clicks.
         */
        @JavascriptInterface
        public void notifyAvatarVisible(boolean visible) {
            EverHubNoteDetailWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet animSet = new AnimatorSet();

                    animSet.setDuration(250);
                    animSet.setInterpolator(new DecelerateInterpolator(2));

                    ObjectAnimator avatarAnimator = ObjectAnimator.
                            ofFloat(titleView, View.ALPHA, visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f);
                    ObjectAnimator nickNameAnimator = ObjectAnimator.
                            ofFloat(userInfoTitleLayout, View.ALPHA, visible ? 1.0f : 0.0f, visible ? 0.0f : 1.0f);

                    animSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
                            userInfoTitleLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
                        }
                    });

                    animSet.playTogether(avatarAnimator, nickNameAnimator);
                    animSet.start();
                }
            });

        }

        @JavascriptInterface
        public void didTapCloseClipperButton() {
            // The page's close button slides the comment panel down rather than closing the
            // activity.
            hideCommentPanel();
        }

        @JavascriptInterface
        public void setCommentInfo(String payload) {
            final CommentInfo commentInfo = new Gson().fromJson(payload, CommentInfo.class);
            // Failed results change nothing. Only a successful publish or delete updates the
            // comment count shown in the bar.
            if (commentInfo.status == CommentInfo.CommentInfoStatus.success) {
                if (commentInfo.type == CommentInfo.CommentInfoType.delete_comment || commentInfo.type == CommentInfo.CommentInfoType.publish_comment) {
                    // Posted through the WebView because this bridge call runs off the UI thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            commentCountsView.setText(commentInfo.comment_count);
                        }
                    });

                }

                // delete local draft
                if (!TextUtils.isEmpty(lruKey)) {
                    // lruKey holds the draft key from the most recent successful input result.
                    // When it is null or empty, no draft is cleared.
                    EverHubCommentInputActivity.clearDraft(lruKey);
                }
            }
        }
    }

    /**
     * Static and handed the activity explicitly. It does nothing while noteFeedsItem is null and
     * otherwise removes the loading cover and fills the bar. Liked and saved are only raised to
     * true here, never reset to false, so calling it again cannot undo local state.
     */
    static void bindNoteState(EverHubNoteDetailWebActivity activity) {
        if (activity.noteFeedsItem != null) {
            activity.loadingCover.setVisibility(View.GONE);
            activity.commentButton.setEnabled(true);
            activity.commentCountsView.setEnabled(true);
            //初始化状态
            boolean hasLiked = activity.noteFeedsItem.hasLikedByViewer;
            if (hasLiked) {
                activity.liked = true;
                // Setting progress to 1 shows the finished heart without playing the animation.
                activity.likeAnimView.setProgress(1.0f);
            }

            boolean hasSaved = activity.noteFeedsItem.hasSavedByViewer;
            if (hasSaved) {
                activity.saved = true;
            }
            //收藏喜欢数量
            activity.likedCountsView.setText(formatCount(activity.noteFeedsItem.likedCounter));
            activity.savedCountsView.setText(formatCount(activity.noteFeedsItem.savedCounter));
            activity.avatarView.loadUrl(activity.noteFeedsItem.userAvatarUrl);
            if (!TextUtils.isEmpty(activity.noteFeedsItem.userNickname)) {
                activity.nickNameView.setText(activity.noteFeedsItem.userNickname);
            }
            // The options button appears only for the note's own author on a non-clipped article,
            // and it opens the same share dialog as the share button.
            if (activity.getAccount().getInfo().getUserId() == activity.noteFeedsItem.userId && !activity.isClipper) {
                activity.optionButton.setVisibility(View.VISIBLE);
                activity.optionButton.setOnClickListener(activity);
            } else {
                activity.optionButton.setVisibility(View.GONE);
            }

            if (activity.noteFeedsItem.isRepliable) {
                // Even on a repliable note, the input button stays hidden when the
                // "everhub_comment_enable" setting is false; the setting defaults to true.
                activity.inputButton.setVisibility(ConfigurationManager.getInstance().get("everhub_comment_enable", true) ? View.VISIBLE : View.GONE);
                activity.commentButton.setAlpha(1);
                activity.commentCountsView.setText(formatCount(activity.noteFeedsItem.repliedCounter));
                activity.commentCountsView.setAlpha(1);
                activity.commentButton.setEnabled(true);
            } else {
                activity.inputButton.setVisibility(View.GONE);
                // On a non-repliable note the comment controls are dimmed to 0.3 alpha, disabled,
                // and show "0" instead of the real count.
                activity.commentButton.setAlpha(0.3f);
                activity.commentCountsView.setText("0");
                activity.commentCountsView.setAlpha(0.3f);
                activity.commentButton.setEnabled(false);
            }
        }
    }

    /**
     * Positions the bar's items by constraint bias according to whether the input button is
     * visible. The two branches use the same bias for every view except likedCountsView: 0.702
     * when the input button is GONE and 0.688 when it is shown.
     */
    private void adjustHorizontalBias() {
        if (inputButton.getVisibility() == View.GONE) {
            ConstraintLayout.LayoutParams commentHorizontalBias = (ConstraintLayout.LayoutParams) commentButton.getLayoutParams();
            commentHorizontalBias.horizontalBias = 0.0869f;
            commentButton.setLayoutParams(commentHorizontalBias);

            ConstraintLayout.LayoutParams likeHorizontalBias = (ConstraintLayout.LayoutParams) likeButton.getLayoutParams();
            likeHorizontalBias.horizontalBias = 0.4855f;
            likeButton.setLayoutParams(likeHorizontalBias);

            ConstraintLayout.LayoutParams likeAnimHorizontalBias = (ConstraintLayout.LayoutParams) likeAnimView.getLayoutParams();
            likeAnimHorizontalBias.horizontalBias = 0.4855f;
            likeAnimView.setLayoutParams(likeAnimHorizontalBias);

            ConstraintLayout.LayoutParams saveHorizontalBias = (ConstraintLayout.LayoutParams) likedCountsView.getLayoutParams();
            saveHorizontalBias.horizontalBias = 0.702f;
            likedCountsView.setLayoutParams(saveHorizontalBias);


            ConstraintLayout.LayoutParams savedHorizontalBias = (ConstraintLayout.LayoutParams) shareButton.getLayoutParams();
            savedHorizontalBias.horizontalBias = 0.884f;
            shareButton.setLayoutParams(savedHorizontalBias);
        } else {
            ConstraintLayout.LayoutParams commentHorizontalBias = (ConstraintLayout.LayoutParams) commentButton.getLayoutParams();
            commentHorizontalBias.horizontalBias = 0.0869f;
            commentButton.setLayoutParams(commentHorizontalBias);

            ConstraintLayout.LayoutParams likeHorizontalBias = (ConstraintLayout.LayoutParams) likeButton.getLayoutParams();
            likeHorizontalBias.horizontalBias = 0.4855f;
            likeButton.setLayoutParams(likeHorizontalBias);

            ConstraintLayout.LayoutParams likeAnimHorizontalBias = (ConstraintLayout.LayoutParams) likeAnimView.getLayoutParams();
            likeAnimHorizontalBias.horizontalBias = 0.4855f;
            likeAnimView.setLayoutParams(likeAnimHorizontalBias);

            ConstraintLayout.LayoutParams saveHorizontalBias = (ConstraintLayout.LayoutParams) likedCountsView.getLayoutParams();
            saveHorizontalBias.horizontalBias = 0.688f;
            likedCountsView.setLayoutParams(saveHorizontalBias);


            ConstraintLayout.LayoutParams savedHorizontalBias = (ConstraintLayout.LayoutParams) shareButton.getLayoutParams();
            savedHorizontalBias.horizontalBias = 0.884f;
            shareButton.setLayoutParams(savedHorizontalBias);
        }
    }

    /**
     * Slides the panel down by its own height over 300 ms. onBackPressed compares translationY
     * with that height to decide whether the panel is still open.
     */
    private void hideCommentPanel() {
        if (commentPanel != null) {
            commentPanel.animate().translationY(commentPanel.getHeight()).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Data type 3 makes onCreate load snapshotUrl unchanged. is_clipper switches on the clipper
     * branch, which fetches metadata over HTTP.
     */
    public static Intent createClipperIntent(Context c, String guid, String snapshotUrl, int from) {
        Intent intent = new Intent(c, EverHubNoteDetailWebActivity.class);
        intent.putExtra("extra_data_type", 3);
        intent.putExtra("extra_url", snapshotUrl);
        intent.putExtra("extra_guid", guid);
        intent.putExtra("from_param", from);//如果 from 为 2，可以在个人首页隐藏分享到个人主页按钮
        intent.putExtra("is_clipper", true);
        return intent;
    }

    /**
     * Data type 2 makes onCreate build the note URL from guid. With no "is_clipper" extra,
     * isClipper defaults to false.
     */
    public static Intent createNoteIntent(Context c, String guid, int from) {
        Intent intent = new Intent(c, EverHubNoteDetailWebActivity.class);
        intent.putExtra("extra_data_type", 2);
        intent.putExtra("extra_guid", guid);
        intent.putExtra("from_param", from);//如果 from 为 2，可以在个人首页隐藏分享到个人主页按钮
        return intent;
    }

    /**
     * The first call inflates the stub, wires the panel's web view and loads the comment page;
     * later calls only slide the existing panel back up to translationY 0. Without metadata it
     * returns at once, because the comment URL needs the note's guid, count and author.
     */
    private void showCommentPanel() {
        if (noteFeedsItem == null) {
            return;
        }
        if (commentPanel == null) {
            commentPanel = clipCommentStub.inflate();
            commentWebView = commentPanel.findViewById(R.id.comment_web_view);
            View inputButton = commentPanel.findViewById(R.id.input_btn);
            // This input button is local to the panel and separate from the bar's inputButton
            // field. It is shown only when the note is repliable and comments are enabled.
            inputButton.setVisibility(noteFeedsItem.isRepliable && ConfigurationManager.getInstance().get("everhub_comment_enable", true) ? View.VISIBLE : View.GONE);
            commentPanel.findViewById(R.id.cover).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCommentPanel();
                }
            });

            inputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("articletype", "clipper");
                    Tracker2.trackEventWithDimensions("discover", "shitang_comment", "show_input_panel", null, map);
                    // Request code 3 sends the published comment to the panel's page, not the main
                    // article page.
                    startActivityForResult(EverHubCommentInputActivity.newIntent(EverHubNoteDetailWebActivity.this, noteGuid, "", ""), 3);
                }
            });
            // Both web views expose the same bridge names, so the comment page can call the reply,
            // report and home page handlers just as the article page can.
            commentWebView.addJavascriptInterface(new DiscoveryHandlers(), "discoveryHandlers");
            commentWebView.addJavascriptInterface(new CommonNativeActionHandler(), "commonNativeActionHandler");
            commentWebView.addJavascriptInterface(new WebActivity.PersonalInfoBridge(), "PersonalInfoBridge");
            commentWebView.setWebViewClient(new WebViewCrashHandlingClient() {
                @Override
                public void onPageFinished(WebView webview, String url) {
                    super.onPageFinished(webview, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A supported deep link is never loaded in the panel. It returns true even
                    // when no intent can be built, and that case is only logged.
                    if (DeepLinkHandler.INSTANCE.isSupportedDeepLink(url)) {
                        Intent intent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(getAccount(), EverHubNoteDetailWebActivity.this, url);
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            WebViewCrashHandlingClient.LOG.error("shouldOverrideUrlLoading - deep link branch returned a null intent", null);
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Builds the service URL + "/everhub/comment/" + noteGuid. For example, 5 replies on a
            // repliable note add "?count=5&repliable=true&authorid=" followed by the encrypted
            // author id and "&theme=" with the current theme name.
            String url = getAccount().getInfo().getServiceUrl() + "/everhub/comment/" + noteFeedsItem.noteGuid + "?count=" + noteFeedsItem.repliedCounter
                    + "&repliable=" + noteFeedsItem.isRepliable + "&authorid=" + noteFeedsItem.encryptedUserId + "&theme=" + ThemeHelper.getThemeName();
            commentWebView.loadUrl(url);
        } else {
            commentPanel.animate().translationY(0).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Caps the displayed count at two digits: -3 and 0 give "0", 42 gives "42", and 100 or more
     * gives "99+".
     */
    public static String formatCount(int count) {
        if (count <= 0) {
            return "0";
        } else if (count <= 99) {
            return String.valueOf(count);
        }
        return "99+";


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_feeds_detail_web_activity);
        titleView = findViewById(R.id.title);
        refreshButton = findViewById(R.id.refresh);
        userInfoTitleLayout = findViewById(R.id.user_info_title);
        avatarView = findViewById(R.id.avatar);
        nickNameView = findViewById(R.id.nick_name);
        optionButton = findViewById(R.id.option);
        webView = findViewById(R.id.web_view);
        ViewStub guideViewStub = findViewById(R.id.stub_guide);
        clipCommentStub = findViewById(R.id.clip_comment_stub);

        userInfoTitleLayout = findViewById(R.id.user_info_title);
        userInfoTitleLayout.setOnClickListener(this);
        View back = findViewById(R.id.back);
        back.setOnClickListener(this);


        likeAnimView = findViewById(R.id.like_anim);
        inputButton = findViewById(R.id.input_btn);
        inputButton.setOnClickListener(this);
        saveButton = findViewById(R.id.save_btn);
        likedCountsView = findViewById(R.id.liked_counts);
        savedCountsView = findViewById(R.id.saved_counts);

        commentButton = findViewById(R.id.comment);
        commentButton.setOnClickListener(this);

        commentCountsView = findViewById(R.id.comment_counts);
        commentCountsView.setOnClickListener(this);

        likeButton = findViewById(R.id.like_btn);
        saveButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        loadingCover = findViewById(R.id.loading_cover);

        // Sent before any URL is loaded on this WebView, and the callback discards the result.
        webView.evaluateJavascript("window.discoveryBridge.exec('checkTheme', 'dark')", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {

            }
        });

        // The bridges must be attached before loadUrl below so the page's scripts find them when
        // they first run.
        webView.addJavascriptInterface(new DiscoveryHandlers(), "discoveryHandlers");
        webView.addJavascriptInterface(new CommonNativeActionHandler(), "commonNativeActionHandler");
        webView.addJavascriptInterface(new WebActivity.PersonalInfoBridge(), "PersonalInfoBridge");
        webView.setWebViewClient(new WebViewCrashHandlingClient() {

            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same deep link handling as the comment panel: supported links launch an intent
                // and are never loaded in the article view.
                if (DeepLinkHandler.INSTANCE.isSupportedDeepLink(url)) {
                    Intent intent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(getAccount(), EverHubNoteDetailWebActivity.this, url);
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        WebViewCrashHandlingClient.LOG.error("shouldOverrideUrlLoading - deep link branch returned a null intent", null);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Types 0 and anything above 3 return right away. Nothing is loaded, and the tracking,
        // clipper setup, bias adjustment and cookie below are all skipped.
        int dataType = getIntent().getIntExtra("extra_data_type", 0);
        String url = "";
        if (dataType == 0) {
            // do nothing
            return;
        } else if (dataType == 1) {

            String extraUrl = getIntent().getStringExtra("extra_url");
            String[] sp = extraUrl.split("/");
            // The guid is the last path segment, so ".../note/abc123" gives "abc123". A trailing
            // slash would drop the empty segment at the end and give "note" instead.
            noteGuid = sp[sp.length - 1];
            // Adds the client, version and theme query parameters, so "<base>/note/abc123" becomes
            // "<base>/note/abc123?client=newAndroid&everhubVersion=7&theme=" plus the theme name.
            url = extraUrl.concat("?client=newAndroid")
                    .concat("&everhubVersion=")
                    .concat("7").concat("&theme=" + ThemeHelper.getThemeName());
        } else if (dataType == 2) {
            noteGuid = getIntent().getStringExtra("extra_guid");

            url = PreviewNoteWebActivity.getBaseUrl()
                    .concat("/everhub/note/")
                    .concat(noteGuid)
                    .concat("?client=newAndroid")
                    .concat("&everhubVersion=")
                    .concat("7");
            try {
                String extraStr = "";
                // Copies every query parameter of the original link except noteGuid onto the page
                // URL. For example, "?noteGuid=g&src=push" adds "&src=push". Any exception is
                // logged and leaves the URL without these extras.
                String originUrlStr = getIntent().getStringExtra("extra_origin_url");
                if (!TextUtils.isEmpty(originUrlStr)) {
                    Map<String, String> extTargetQuery = UrlUtils.getQueryParamsSafe(originUrlStr);
                    StringBuffer sb = new StringBuffer();
                    for (String key : extTargetQuery.keySet()) {
                        if (!key.equals("noteGuid")) {
                            sb.append("&").append(key).append("=").append(extTargetQuery.get(key));
                        }
                    }
                    extraStr = sb.toString();
                }
                url += extraStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The theme parameter goes last, after any copied parameters.
            url = url.concat("&theme=" + ThemeHelper.getThemeName());
        } else if (dataType == 3) {
            // The clipper snapshot URL is loaded exactly as given, with no client, version or
            // theme parameters added.
            url = getIntent().getStringExtra("extra_url");
            noteGuid = getIntent().getStringExtra("extra_guid");
        } else {
            return;
        }
        HashMap<CustomDimension, String> dimensions = new HashMap<>();
        dimensions.put(CustomDimension.NOTE_ID, noteGuid);
        // Logged for every loaded note type. The clipper branch logs a second show_note_details
        // event further down, with its own article parameters.
        Tracker2.trackEventWithDimensions("discover", "note_details", "show_note_details",
                dimensions, null);
        webView.loadUrl(url);
        // fromParam and isClipper are read after the page load starts; nothing before this point
        // reads them.
        fromParam = getIntent().getIntExtra("from_param", 0);
        isClipper = getIntent().getBooleanExtra("is_clipper", false);
        webView.setUseContentBounds(isClipper);
        if (isClipper) {
            if ((ConfigurationManager.getInstance().get("everhub_comment_enable", true))) {
                commentButton.setVisibility(View.VISIBLE);
                commentCountsView.setVisibility(View.VISIBLE);
            } else {
                commentButton.setVisibility(View.GONE);
                commentCountsView.setVisibility(View.GONE);
            }

            // Both stay disabled until bindNoteState enables them once the clipper metadata
            // arrives.
            commentButton.setEnabled(false); // true when data ready
            commentCountsView.setEnabled(false); // true when data ready
            // Shows the source URL in the title using the everhub_clipper_source format string.
            titleView.setText(getString(R.string.everhub_clipper_source, url));
            refreshButton.setVisibility(View.VISIBLE);

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });

            // If the token lookup throws, the error is logged and the request goes out with an
            // empty "auth" header.
            String authToken = "";
            try {
                authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                LOGGER.error("Got Exception in doPost while building request", e);
            }

            HttpRequest2 rb = HttpClient.getInstance().post();

            rb.addHeader("auth", authToken);
            rb.addParam("noteGuid", noteGuid);
            rb.url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note");

            rb.enqueue(new HttpCallback2() {
                @Override
                public void onFailure(int statusCode, String body) {
                    LOGGER.info(body, null);
                }

                @Override
                public void onSuccess(int statusCode, String body) {
                    LOGGER.info(body, null);
                    try {
                        JSONObject bob = new JSONObject(body);
                        // The "quateLin" object is turned back into a string and parsed with Gson,
                        // so the clipper metadata ends up in the same model the page bridge fills.
                        noteFeedsItem = new Gson().fromJson(String.valueOf(bob.optJSONObject("quateLin")), NoteFeedsItem.class);
                        readStartTime = System.currentTimeMillis();
                        webView.setNoteInfo(noteFeedsItem);
                        // For a non-repliable note the input button is hidden and the bar
                        // repositioned before bindNoteState runs, since bindNoteState only changes
                        // visibility and not bias.
                        if (!noteFeedsItem.isRepliable) {
                            inputButton.setVisibility(View.GONE);
                            adjustHorizontalBias();
                            commentCountsView.setText("0");
                        }
                        bindNoteState(EverHubNoteDetailWebActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            HashMap<CustomDimension, String> clipperDimensions = new HashMap<>();
            clipperDimensions.put(CustomDimension.NOTE_ID, noteGuid);
            HashMap<String, String> clipperParams = new HashMap<>();
            clipperParams.put("articletype", "clipper");
            clipperParams.put("articlefrom", "weixin");
            Tracker2.trackEventWithDimensions("discover", "note_details", "show_note_details", clipperDimensions, clipperParams);
        } else {
            // For a normal note, comment controls depend only on the configuration flag.
            // Repliability is applied later by bindNoteState.
            if (ConfigurationManager.getInstance().get("everhub_comment_enable", true)) {
                inputButton.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.VISIBLE);
                commentCountsView.setVisibility(View.VISIBLE);
            } else {
                inputButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                commentCountsView.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE, so the refresh slot keeps its space in the toolbar.
            refreshButton.setVisibility(View.INVISIBLE);
            Tracker2.trackEvent("discover", "note_details", "show_note_details", null);
        }
        // Runs after every visibility change above so the bias matches whether inputButton ended
        // up shown.
        adjustHorizontalBias();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Stores "auth=<token>" for the service URL in the app-wide CookieManager, so both web
        // views send the session with requests to that host.
        cookieManager.setCookie(getAccount().getInfo().getServiceUrl(), "auth=" + getAccount().getInfo().getAuthToken());
    }

    /**
     * Android calls onPause before onDestroy, so the last visible stretch has already been added
     * to both totals by the time they are reported here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HashMap<CustomDimension, String> dimensions = new HashMap<>();
        dimensions.put(CustomDimension.NOTE_ID, noteGuid);
        HashMap<String, String> stayTimeParams = new HashMap<>();
        stayTimeParams.put("duration", String.valueOf(totalStayTime));
        Tracker2.trackEventWithValue("discover", "note_details",
                "note_details_showtime", ZERO, dimensions, stayTimeParams);
        LOGGER.info("印象识堂详情页停留总时长 : " + totalStayTime + "ms", null);

        HashMap<String, String> readTimeParams = new HashMap<>();
        readTimeParams.put("duration", String.valueOf(totalReadTime));
        Tracker2.trackEventWithValue("discover", "note_details",
                "note_details_readtime", ZERO, dimensions, readTimeParams);
        LOGGER.info("印象识堂详情页阅读时长 : " + totalReadTime + "ms", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 累加时间
        accumulateTimes();
    }

    /**
     * 累加时间
     */
    private void accumulateTimes() {
        totalStayTime += (System.currentTimeMillis() - sessionStartTime);
        if (noteFeedsItem != null) {
            totalReadTime += (System.currentTimeMillis() - readStartTime);
        }
        sessionStartTime = System.currentTimeMillis();
        if (noteFeedsItem != null) {
            readStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts both clocks, so time spent paused is never counted. Read time restarts only
        // once metadata exists.
        sessionStartTime = System.currentTimeMillis();
        if (noteFeedsItem != null) {
            readStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        //基础的鉴权信息
        String authToken = "";
        try {
            authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        switch (v.getId()) {
            case R.id.back: {
                finish();
            }
            break;
            case R.id.user_info_title: {
                if (noteFeedsItem == null) {
                    return;
                }
                HomePageActivity.startWithEncryptedId(EverHubNoteDetailWebActivity.this, noteFeedsItem.encryptedUserId, "");
            }
            break;
            case R.id.share:
            case R.id.option:
                if (noteFeedsItem == null) {
                    return;
                }

                // Clipped articles log click_share with the note id and article parameters; other
                // notes log it without dimensions.
                if (isClipper) {
                    HashMap<CustomDimension, String> dimensions = new HashMap<>();
                    dimensions.put(CustomDimension.NOTE_ID, noteGuid);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("articletype", "clipper");
                    params.put("articlefrom", "weixin");
                    Tracker2.trackEventWithDimensions("discover", "note_details",
                            "click_share", dimensions, params);
                } else {
                    Tracker2.trackEvent("discover", "note_details", "click_share", null);
                }

                ShareDialogFragment.trackShare("discover", "note_details", "click_share", noteFeedsItem.noteGuid);//统计分享按钮

                ShareInfo finalShareInfo = noteFeedsItem.shareInfo;
                if (finalShareInfo == null) {
                    return;
                }
                // The per-screen settings below are applied to the result of clone() rather than
                // to the stored shareInfo.
                finalShareInfo = finalShareInfo.clone();

                finalShareInfo.enableDisplayMiniAppOnWxMsg();
                // ownerType 0 marks the viewer as the author. Combined with fromParam 2, it
                // replaces the share-to-homepage entry with -1 in the array passed to the dialog.
                int ownerType = 1;
                if (noteFeedsItem != null && getAccount().getUserId() == noteFeedsItem.userId) {
                    ownerType = 0;
                }
                finalShareInfo.setPublishTime(noteFeedsItem.publishTime);
                // Values of fromParam other than 1, 2, 4, 5 and 6 leave the share source unset.
                if (fromParam == 1) {
                    finalShareInfo.setFromEverHubNoteDetail();
                } else if (fromParam == 2) {
                    finalShareInfo.setFromPublicNoteDetail();
                } else if (fromParam == 5) {
                    finalShareInfo.setFromTopicList();
                } else if (fromParam == 6 || fromParam == 4) {
                    finalShareInfo.setFromEverHubNoteDetail();
                }
                // Clipped articles are shared as common messages with the mini-app display turned
                // off, which overrides the enable call above.
                if (isClipper) {
                    finalShareInfo.setMsgTypeToCommon();
                    finalShareInfo.disableDisplayMiniAppOnWxMsg();
                    finalShareInfo.setIsClipper(true);
                } else {
                    finalShareInfo.setIsClipper(false);
                }
                finalShareInfo.setArticleInfo(noteFeedsItem.snapshotUrl, noteFeedsItem.userNickname, noteFeedsItem.userAvatarUrl);
                // Share type 2 marks a clipped article and 1 a normal note.
                finalShareInfo.setShareType(isClipper ? 2 : 1);
                ShareTracker.INSTANCE.logClickShareButton(null);//统计分享文章
                ShareDialogFragment.showDialog(EverHubNoteDetailWebActivity.this, finalShareInfo, null,
                        new int[]{ownerType == 0 && fromParam == 2 ? -1 : R.id.share_to_homepage_layout,
                                R.id.dialog_share_stop,
                                R.id.dialog_share_report
                        }, 0, true, noteGuid);

                break;
            case R.id.input_btn: {
                HashMap<String, String> map = new HashMap<>();
                map.put("articletype", isClipper ? "clipper" : "original");
                Tracker2.trackEventWithDimensions("discover", "shitang_comment", "show_input_panel", null, map);
                // Clipped articles open the in-page comment panel. Normal notes open the input
                // screen with request code 1, which onActivityResult routes to the main page.
                if (isClipper) {
                    showCommentPanel();
                } else {
                    startActivityForResult(EverHubCommentInputActivity.newIntent(EverHubNoteDetailWebActivity.this, noteGuid, "", ""), 1);
                }
            }
            break;
            case R.id.comment:
            case R.id.comment_counts: {
                HashMap<String, String> map = new HashMap<>();
                if (isClipper) {
                    map.put("articletype", "clipper");
                    showCommentPanel();
                } else {
                    map.put("articletype", "original");
                    //滑动到评论区
                    webView.loadUrl("javascript:window.commentScrollToView();");
                }
                Tracker2.trackEventWithDimensions("discover", "shitang_comment", "click_details_button", null, map);
            }
            break;
            case R.id.like_btn: {//点赞按钮
                NoteFeedsItem item = noteFeedsItem;
                if (item == null) {
                    return;
                }
                // The request is chosen from the current liked flag. The flag, counter and
                // animation change only in onSuccess, so a failed request leaves the display as it
                // was.
                if (liked) {//取消喜欢
                    RequestBuilder rb = HttpClient.getInstance().post();
                    rb.addHeader("auth", authToken);
                    rb.url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unlike");

                    rb.addHeader("with-clipper", "true");
                    rb.addParam("noteGuid", noteGuid);

                    rb.enqueue(new HttpCallback2() {
                        @Override
                        public void onFailure(int statusCode, String response) {
                            LOGGER.info("feeds_unlike_note" + response, null);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            LOGGER.info("feeds_unlike_note" + response, null);
                            liked = false;
                            likeAnimView.cancelAnimation();
                            likeAnimView.setProgress(0);
                            // The counter is adjusted locally by one and broadcast as an
                            // EverhubNoteCountEvent. It is not re-read from the response.
                            noteFeedsItem.likedCounter--;
                            likedCountsView.setText(formatCount(noteFeedsItem.likedCounter));
                            BadgeNotifier.getInstance().post(new EverhubNoteCountEvent(noteFeedsItem.noteGuid, "liked", noteFeedsItem.likedCounter));
                        }
                    });

                } else {//喜欢
                    // Only liking is tracked; the unlike branch sends no tracking event.
                    ShareDialogFragment.trackShareEvent("discover", "note_details", "click_like", item.noteGuid, String.valueOf(item.publishTime), isClipper);
                    RequestBuilder rb = HttpClient.getInstance().post();
                    rb.addHeader("auth", authToken);
                    rb.url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/like");

                    rb.addParam("noteGuid", noteGuid);
                    rb.enqueue(new HttpCallback2() {
                        @Override
                        public void onFailure(int statusCode, String response) {
                            LOGGER.info("feeds_like_note" + response, null);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            LOGGER.info("feeds_like_note" + response, null);
                            liked = true;
                            noteFeedsItem.likedCounter++;
                            likedCountsView.setText(formatCount(noteFeedsItem.likedCounter));
                            likeAnimView.playAnimation();
                            BadgeNotifier.getInstance().post(new EverhubNoteCountEvent(noteFeedsItem.noteGuid, "liked", noteFeedsItem.likedCounter));
                        }
                    });
                }
            }
            break;
            case R.id.save_btn: {//收藏按钮
                NoteFeedsItem item = noteFeedsItem;
                if (item == null) {
                    return;
                }

                // The author cannot save their own note, and a note already saved by the viewer,
                // from server state or this session, is refused with a toast before any request.
                if (item.userId == getAccount().getUserId()) {
                    ToastUtils.showShortResource(R.string.note_feeds_detail_cannot_save_own_note);
                    return;
                }

                if (noteFeedsItem.hasSavedByViewer || saved) {
                    ToastUtils.showShortResource(R.string.note_feeds_detail_has_been_saved);
                    return;
                }
                ShareDialogFragment.trackShareEvent("discover", "note_details", "click_save_note", item.noteGuid, "", isClipper);
                RequestBuilder rb = HttpClient.getInstance().post();
                rb.addHeader("auth", authToken);

                rb.url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/save");

                rb.addParam("noteGuid", noteGuid);

                rb.enqueue(new HttpCallback2() {
                    @Override
                    public void onFailure(int statusCode, String response) {
                        LOGGER.info("detail_save_note failed : " + response, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        LOGGER.info("detail_save_note suc : " + response, null);
                        boolean isClip = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String commonCode = jsonObject.optJSONObject("commonResponse").optString("commonCode");
                            // When the response's commonCode equals "PREING_SAVE", only the
                            // clipper-saving toast is shown; saved stays false and no count
                            // changes. A response that fails to parse as JSON leaves isClip false
                            // and is handled as a completed save.
                            isClip = commonCode.equals("PREING_SAVE");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isClip) {
                            ToastUtils.showShortResource(R.string.everhub_clipper_saving);
                        } else {
                            // savedCounter itself is not incremented; the event and the label show
                            // savedCounter + 1. For example, a stored 7 displays as 8.
                            BadgeNotifier.getInstance().post(new EverhubNoteCountEvent(noteFeedsItem.noteGuid, "saved", noteFeedsItem.savedCounter + 1));
                            EverHubNoteDetailWebActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saved = true;
                                    savedCountsView.setText(formatCount(noteFeedsItem.savedCounter + 1));
                                    ToastUtils.showShortResource(R.string.save_success);
                                }
                            });
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Routes typed text by request code: 1 publishes a comment and 2 a reply in the article page,
     * while 3 and 4 do the same in the comment panel. Cancelled results are ignored, and lruKey is
     * kept for setCommentInfo to clear the draft.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            lruKey = data.getStringExtra("LRU_KEY");
            if (requestCode == 1) {
                // The text is placed inside a single-quoted JavaScript string, so it is passed
                // through normalizeSpaces first to escape quotes and backslashes.
                webView.loadUrl("javascript:window.handlePublishComment('" + normalizeSpaces(data.getDataString()) + "');");
            } else if (requestCode == 2) {
                webView.loadUrl("javascript:window.handlePublishReply('" + normalizeSpaces(data.getDataString()) + "');");
            } else if (requestCode == 3) {
                commentWebView.loadUrl("javascript:window.handlePublishComment('" + normalizeSpaces(data.getDataString()) + "');");
            } else if (requestCode == 4) {
                commentWebView.loadUrl("javascript:window.handlePublishReply('" + normalizeSpaces(data.getDataString()) + "');");
            }
        }
    }

    /**
     * Turns newlines into spaces, collapses runs of spaces and newlines to one space, then escapes
     * backslashes and single quotes for a single-quoted script literal. For example, "a\n\n b'c"
     * becomes "a b\'c".
     */
    private String normalizeSpaces(String src) {
        StringBuilder result = new StringBuilder();
        char[] charArray = src.toCharArray();

        for (int i = 0; i < charArray.length; i++) {
            // 当 result 最后一个字符为 ' ' 时,
            if (result.length() > 0 && TextUtils.equals(result.substring(result.length() - 1, result.length()), " ")) {
                if (charArray[i] != '\n' && charArray[i] != ' ') {
                    result.append(charArray[i]);
                }
            } else {
                result.append(charArray[i] == '\n' ? ' ' : charArray[i]);
            }
        }

        // Backslashes are escaped before quotes. Reversing the order would double the backslash
        // that the quote escape adds.
        return result.toString().replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onBackPressed() {
        // The panel counts as open unless it sits exactly one height down. A panel that was never
        // inflated is null, so back falls through to the default and closes the screen.
        if (commentPanel != null && commentPanel.getTranslationY() != commentPanel.getHeight()) {
            hideCommentPanel();
        } else {
            super.onBackPressed();
        }
    }
}
