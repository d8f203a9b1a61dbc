/*
 * Builds a shareable card of a user's home page from the ShareInfo and EverHubShareUserInfo passed
 * in the intent, and shares it as an image. onCreate fills in the profile, the counts, a locally
 * generated QR code and an optional capture of recent notes. It then starts loading a QR code from
 * the service's wx-mini-app endpoint. When a share target is picked, shareToChannel captures the
 * scrollable content into a bitmap and stores it on shareInfo. WeChat and Moments cards put
 * shareBitmap in the QR slot and wait until it exists, while other targets and album saves show
 * the local code.
 */
package com.obnevio.discoveryinxiang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import display.DisplayUtils;

import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evernote.client.tracker.Tracker2;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DimensionUtil;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.ui.ScrollShareView;
import com.obnevio.discoveryinxiang.util.BitmapCapture;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.oldEverTask.R;

import com.bumptech.glide.request.RequestOptions;

import share2.ShareTarget;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserHomePageActivity extends EvernoteActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    private ImageView bgImage;
    private AvatarImageView avatarView;
    private TextView nickNameView;
    private TextView regTimeView;
    private TextView descView;
    private TextView publicNotesNumView;
    ScrollShareView scrollShareView;
    private NestedScrollView contentScroll;
    private TextView likeNumView;
    private TextView fansNumView;
    private TextView focusNumView;
    private ImageView captureImage;
    private Group recentNotesGroup;
    private Space bottomSpace;

    ShareInfo shareInfo;
    /**
     * Read for WeChat and Moments shares and by showCardImage(true). No method of this class
     * assigns it, and while it is null those two targets fail and trigger another QR load.
     */
    Bitmap shareBitmap;
    /**
     * Set to the chosen target only while a WeChat or Moments share is waiting for shareBitmap,
     * and cleared otherwise.
     */
    ShareTarget shareChannel = null;
    private Bitmap snapshotBitmap;
    /**
     * The locally generated QR code for the card, created once in onCreate.
     */
    private Bitmap cardBitmap;
    private ImageView qrcodeImage;
    /**
     * Lets only one QR request run at a time. It is reset when the response is handled, when the
     * call fails, or when building the request throws.
     */
    private boolean loadingQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_home_page);
        bgImage = findViewById(R.id.bg);
        avatarView = findViewById(R.id.avatar);
        nickNameView = findViewById(R.id.nick_name);
        regTimeView = findViewById(R.id.reg_time);
        descView = findViewById(R.id.desc);
        scrollShareView = findViewById(R.id.scroll_share);
        publicNotesNumView = findViewById(R.id.public_notes_num);
        contentScroll = findViewById(R.id.nested_share_content);
        likeNumView = findViewById(R.id.tv_like_num);
        qrcodeImage = findViewById(R.id.qrcode_img);
        fansNumView = findViewById(R.id.tv_fans_num);
        focusNumView = findViewById(R.id.tv_focus_num);
        captureImage = findViewById(R.id.iv_note_capture);
        recentNotesGroup = findViewById(R.id.group_recently_note);
        bottomSpace = findViewById(R.id.bg_content_bottom);
        findViewById(R.id.close).setOnClickListener(this);
        Intent intent = getIntent();
        // Both extras must be present, because shareUserInfo is dereferenced right away and
        // shareInfo feeds the QR code below.
        shareInfo = (ShareInfo) intent.getSerializableExtra("extra_share_info");
        EverHubShareUserInfo shareUserInfo = (EverHubShareUserInfo) intent.getSerializableExtra("extra_share_user_info");
        Glide.with(bgImage)
                .load(shareUserInfo.getUserInfo().backgroundImageUrl)
                .apply(new RequestOptions()
                        .transform(new RoundedCorners(
                                DisplayUtils.dpToPx(this, 16.0F))))
                .into(
                        bgImage);
        avatarView.loadUrl(shareUserInfo.getUserInfo().avatarUrl);
        String nickName = shareUserInfo.getUserInfo().nickname;
        if (!TextUtils.isEmpty(nickName)) {
            nickNameView.setText(nickName);
        }
        long regTime = shareUserInfo.getUserInfo().registerTime;
        SimpleDateFormat format = new SimpleDateFormat("");
        Date date = new Date(regTime);
        if (shareUserInfo.getUserInfo().userId == Global2.accountManager().getAccount().getUserId()) {//是自己的主页
            regTimeView.setText(new StringBuilder().append(format.format(date)).append("开始使用示例应用").toString());
            descView.setText(shareUserInfo.getUserInfo().introduction);
            regTimeView.setVisibility(View.VISIBLE);
            // The description shows only when the introduction has non-whitespace text.
            descView.setVisibility(TextUtils.isEmpty(descView.getText().toString().trim()) ? View.GONE : View.VISIBLE);
        } else {
            // For other users the registration line keeps its space as INVISIBLE, while the
            // description leaves the layout as GONE.
            regTimeView.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.GONE);
        }
        BitmapCapture instance = BitmapCapture.INSTANCE;
        instance.setFollowNum(fansNumView,   shareUserInfo.getFollowedCount());
        instance.setFollowNum(focusNumView,   shareUserInfo.getFollowingCount());
        instance.setFollowNum(publicNotesNumView,   shareUserInfo.getPublishNoteCount());
        instance.setFollowNum(likeNumView,  shareUserInfo.getLikeAndSaveCount());
        // The card's own 57 dp square QR code encodes the share URL passed through
        // appendPageSource with this card's source tag.
        cardBitmap = DimensionUtil.generateQrCode(instance.appendPageSource( shareInfo.targetUrl, "android_shitang_share_card"), NetworkUtils.dpToPx(57.0F), NetworkUtils.dpToPx(57.0F), null, null, "0",
                    getResources().getColor(R.color.black), getResources().getColor(R.color.yxcommon_day_ffffff));
            showCardImage(false);

            // Requested at once. WeChat and Moments shares retry it if shareBitmap is still
            // missing when they run.
            loadWxQrCode();
            // config share
            scrollShareView.setShareBlock((shareTarget, action, trackerAction) -> shareToChannel(ShareUserHomePageActivity.this, shareTarget, action, trackerAction));
            // The album button saves through captureScrollContent. The title is null when
            // shareInfo is missing.
            scrollShareView.addSaveToAlbumButton(shareInfo == null ? null : shareInfo.title, () -> captureScrollContent(ShareUserHomePageActivity.this));

            // config recently note capture image
            Bitmap capture = instance.getBitmap(intent);
            // Without a recent-notes capture, the group is hidden and the bottom spacer takes its
            // place.
            if (capture == null) {
                bottomSpace.setVisibility(View.VISIBLE);
                recentNotesGroup.setVisibility(View.GONE);
            } else {
                captureImage.setImageBitmap(capture);
                bottomSpace.setVisibility(View.GONE);
                recentNotesGroup.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Returns the ShareInfo to hand to the target, or null when the share must wait. For example,
     * choosing WECHAT before shareBitmap exists shows a please-wait toast, retries loadWxQrCode
     * and returns null. Once shareBitmap is set, the same call clears shareChannel, captures the
     * card with shareBitmap in the QR slot and returns shareInfo. Other targets always succeed and
     * capture with the local code.
     */
    public static ShareInfo shareToChannel(ShareUserHomePageActivity that, ShareTarget shareTarget, String action, String trackerAction) {
        Tracker2.trackEvent("discover", "homepage_detail", action, null);
        boolean success = true;
        boolean needTempShareInfo = false;
        if (shareTarget == ShareTarget.MOMENTS || shareTarget == ShareTarget.WECHAT) {
            success = that.shareBitmap != null;
            that.shareChannel = shareTarget;
            needTempShareInfo = true;
        } else {
            that.shareChannel = null;
        }
        // Logged on every call, before success is known.
        ShareTracker.INSTANCE.logShareWithAccount("share_finish_card_finish", null, trackerAction, null);
        if (success) {
            that.shareChannel = null;
            that.prepareShareCard(needTempShareInfo);
        } else {
            ToastUtils.show(R.string.please_wait);
            that.loadWxQrCode();
        }
        return success ? that.shareInfo : null;
    }

    /**
     * Switches the slot back to the local code before capturing, so the saved image never shows
     * shareBitmap. The capture is kept in snapshotBitmap and returned.
     */
    public static Bitmap captureScrollContent(ShareUserHomePageActivity that) {
        ShareTracker.INSTANCE.logShareWithAccount("share_finish_card_finish", null, "save", null);
        that.showCardImage(false);
        that.snapshotBitmap = BitmapCapture.INSTANCE.captureView(that.contentScroll);
        return that.snapshotBitmap;
    }

    /**
     * showCardImage must run first so the capture includes the chosen QR image. shareInfo then
     * becomes an image share carrying the capture and a compressed thumbnail made from it.
     */
    final void prepareShareCard(boolean cardImage){
        showCardImage(cardImage);
        snapshotBitmap = BitmapCapture.INSTANCE.captureView( contentScroll);
        shareInfo.setMsgTypeToImg();
        shareInfo.setBmp(snapshotBitmap);
        shareInfo.thumbData = NetworkUtils.compressToBytes(snapshotBitmap, 307200);
    }

    private void loadWxQrCode() {
        if (loadingQrCode) {
            return;
        }
        loadingQrCode = true;
        try {
            String accessToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
            JSONObject serviceData = new JSONObject();
            // wxMiniAppPath must contain "?". The part after it becomes scene, and the part before
            // it, minus its first character, becomes page. For example, /pages/user?id=7 gives
            // page "pages/user" and scene "id=7". A path without "?" throws here, and the catch
            // below resets the flag.
            String[] split = shareInfo.wxMiniAppPath.split("\\?");
            serviceData.put("scene", split[1]);
            serviceData.put("page", split[0].substring(1));
            JSONObject requestJson = new JSONObject();
            requestJson.put("params", serviceData);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson
                    .toString());
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("auth", accessToken)
                    .url(getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/wx-mini-app/qr-code")
                    .method("POST", requestBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JSONObject result = null;
                    try {
                        result = new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result == null) {
                        loadingQrCode = false;
                        return;
                    }
                    String base64String = result.optString("qrcode");
                    shareInfo.setWxQrCode(Base64.decode(base64String, Base64.DEFAULT));
                    // The decoded bytes are stored on shareInfo before the UI work is queued on
                    // the main thread.
                    runOnUiThread(new ShareQrCodeRunnable(ShareUserHomePageActivity.this));
                    loadingQrCode = false;
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Resetting the flag lets a later WeChat or Moments share retry.
                    loadingQrCode = false;
                    ToastUtils.show(R.string.net_error);
                }
            });
        } catch (Exception e) {
            loadingQrCode = false;
            e.printStackTrace();
        }
    }

    /**
     * true shows shareBitmap, or leaves the current image if it is null. false shows the local
     * cardBitmap.
     */
    private void showCardImage(boolean showOriginImage) {
        if (showOriginImage) {
            if (shareBitmap != null) {
                qrcodeImage.setImageBitmap(shareBitmap);
            }
        } else {
            qrcodeImage.setImageBitmap(cardBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }

}
