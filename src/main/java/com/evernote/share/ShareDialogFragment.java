/*
 * Shows a bottom-anchored share sheet for a note and sends each tapped item to an action: a chat
 * or social target through ShareLauncher, a link copy to the clipboard, an image card built from a
 * bitmap the host activity supplies, or the preview and unpublish actions. The static showDialog
 * packs the inputs into the fragment arguments, and onCreateView unpacks them, sizes and wires the
 * item views, and asks the server whether the note is published. That asynchronous answer and a
 * successful unpublish both go through updatePublishState, which reads the rootView set in
 * onCreateView and switches the publish row. The host activity can also act as refresh listener
 * and bitmap provider; onAttach picks these roles up.
 */
package com.evernote.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.evernote.client.tracker.Tracker2;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.EverHubShareCardActivity;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.discoveryinxiang.ShareUserHomePageActivity;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.util.BitmapCapture;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.oldEverTask.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;



import share2.ShareTarget;

import tracking.event.CustomDimension;


import httpclient.HttpClient;

import net.jalvovia.HttpRequest2;
import net.jalvovia.RequestBuilderWithBody;

import httpcallback.HttpCallback2;

import share2.ShareLauncher;

import app.draft.AccountFeatures;

/**
 * The item views, the dismiss view and the unpublish text all use this fragment as their click
 * listener, and onClick dispatches on the view id.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Passed to setStyle in onCreate together with the custom dialog theme.
     */
    public static final int DEFAULT_STYLE = DialogFragment.STYLE_NORMAL;
    /**
     * Argument keys shared by showDialog, which writes them, and onCreateView, which reads them;
     * the two share models use the literal keys share_model and share_user_model instead of
     * constants.
     */
    private static final String EXRTA_HIDE_VIEW = "extra_hide_view_ids";
    public static final String EXRTA_SHARE_WEIBO_INVOKE = "EXRTA_SHARE_WEIBO_INVOKE";
    public static final String EXRTA_SHARE_ICON_TITLE_RES = "EXRTA_SHARE_ICON_TITLE_RES";
    public static final String EXRTA_NOTE_GUID = "EXRTA_NOTE_GUID";

    /**
     * Supplies the bitmap to share as an image, delivered through a callback.
     */
    public interface BitmapRequester {
        /**
         * The callback may run later than the click; onClick passes a callback that holds this
         * fragment, the cloned share info and the activity.
         */
        void requestBitmap(Function1<Bitmap, Unit> fn);
    }

    /**
     * Supplies the bitmap to share as an image directly.
     */
    public interface BitmapSource {
        /**
         * May return null; onClick sets the value on the cloned share info as it is and still
         * calls shareToTarget.
         */
        @Nullable
        Bitmap getBitmap3();
    }

    /**
     * Notified when the note is shown as not published.
     */
    public interface RefreshListener {
        /**
         * Called from updatePublishState each time the row is shown as not published, which
         * includes a failed or unreadable exists query and a successful unpublish.
         */
        void onRefresh();
    }

    /**
     * Optional; when it is set, shareToTarget opens the user home page share screen for share
     * types other than 1, 2, 4 and 5.
     */
    private EverHubShareUserInfo shareUserInfo;
    private RefreshListener refreshListener;
    /**
     * These two come from onAttach and stay null if the host doesn't implement the interface; the
     * image item uses whichever is set, and both when both are.
     */
    private BitmapSource bitmapSource;
    private BitmapRequester bitmapRequester;

    /**
     * Set in onCreateView and read later by updatePublishState from network callbacks.
     */
    private View rootView;

    /**
     * onClick changes this object in place (message type, thumbData) before handing it to
     * ShareLauncher.
     */
    private ShareInfo shareInfo;
    private boolean weiboInvoked;
    private int iconTitleRes;

    /**
     * Null when the caller passed no ids, because Bundle.getIntArray returns null for a missing
     * key.
     */
    private int[] hideViewIds;
    private String noteGuid;

    /**
     * Optional inputs are stored only when present: the hide ids when non-null, the title res when
     * non-zero, the guid when non-empty and the user info when non-null, while the weibo flag is
     * always stored. On reading back, a missing int gives 0 and a missing string or array gives
     * null, so each default matches the value left out.
     */
    public static void showDialog(LockableActivity activity, ShareInfo shareInfo, @Nullable EverHubShareUserInfo shareUserInfo,
                                  int[] extraHideViewIds, int iconTipsStrId, boolean isWeiboInvoked, String inNoteGuid) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        final ShareDialogFragment fragment = new ShareDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("share_model", shareInfo);

        if (extraHideViewIds != null) {
            bundle.putIntArray(EXRTA_HIDE_VIEW, extraHideViewIds);
        }
        if (iconTipsStrId != 0) {
            bundle.putInt(EXRTA_SHARE_ICON_TITLE_RES, iconTipsStrId);
        }
        bundle.putBoolean(EXRTA_SHARE_WEIBO_INVOKE, isWeiboInvoked);
        if (!TextUtils.isEmpty(inNoteGuid)) {
            bundle.putString(EXRTA_NOTE_GUID, inNoteGuid);
        }
        if (shareUserInfo != null) {
            bundle.putSerializable("share_user_model", shareUserInfo);
        }
        fragment.setArguments(bundle);

        // The arguments are set before show, so they exist by onCreateView and the fragment
        // framework keeps them when it recreates the fragment.
        fragment.show(fm, "ShareDialogFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RefreshListener) {
            refreshListener = (RefreshListener) context;
        }

        if (context instanceof BitmapSource) {
            bitmapSource = (BitmapSource) context;
        }

        if (context instanceof BitmapRequester) {
            bitmapRequester = (BitmapRequester) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(DEFAULT_STYLE, R.style.public_notebook_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_share_note, container);
        // Without arguments, an empty ShareInfo keeps the null checks in onClick passing, and
        // every other field keeps its default.
        if (getArguments() != null) {
            shareInfo = (ShareInfo) getArguments().getSerializable("share_model");
            hideViewIds = getArguments().getIntArray(EXRTA_HIDE_VIEW);
            iconTitleRes = getArguments().getInt(EXRTA_SHARE_ICON_TITLE_RES);
            weiboInvoked = getArguments().getBoolean(EXRTA_SHARE_WEIBO_INVOKE);
            noteGuid = getArguments().getString(EXRTA_NOTE_GUID);
            if (getArguments().containsKey("share_user_model")) {
                shareUserInfo = (EverHubShareUserInfo) getArguments().getSerializable("share_user_model");
            }
        } else {
            shareInfo = new ShareInfo();
        }


        final Activity activity = requireActivity();
        if (activity != null) {
            if (iconTitleRes != 0) {
                ((TextView) rootView.findViewById(R.id.share_icon_title)).setText(iconTitleRes);
            }


            final Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            final float scale = activity.getResources().getDisplayMetrics().density;
            // Turns 20 dp into pixels with rounding: at density 2.0 the value is 2.0 * 20 + 0.5 =
            // 40.5, cast to 40.
            final int margin = (int) (scale * 20f + 0.5f);
            final int MAX_ITEMS_PER_ROW = 5;
            // Every item in itemIds gets this same width, computed from the screen width in
            // pixels, the margin and a row of five.
            final int itemWidth = AccountFeatures.scaledOffset(size.x, margin, MAX_ITEMS_PER_ROW, -1);

            int[] itemIds = {
                    R.id.dialog_share_image,
                    R.id.dialog_share_wechat,
                    R.id.dialog_share_moment,
                    R.id.dialog_share_weibo,
                    R.id.dialog_share_qq,
                    R.id.dialog_share_qzone,
                    R.id.dialog_share_link,
                    R.id.dialog_share_report,
            };
            for (int i = 0; i < itemIds.length; i++) {
                final int id = itemIds[i];
                final TextView tv = rootView.findViewById(id);
                // Ids missing from the layout, and views without layout params, are skipped and
                // get neither the width nor the listener.
                if (tv != null && tv.getLayoutParams() != null) {
                    tv.getLayoutParams().width = itemWidth;
                    tv.setOnClickListener(this);
                }
            }

            // Hiding runs after the listener loop, so a hidden item keeps its listener but can't
            // be tapped while it is GONE.
            if (hideViewIds != null && hideViewIds.length != 0) {
                for (int id : hideViewIds) {
                    final View v = rootView.findViewById(id);
                    if (v != null && v.getLayoutParams() != null) {
                        v.setVisibility(View.GONE);
                    }
                }
            }

            // These two are wired whatever the state; the share_to_homepage_layout listener is set
            // only later, by updatePublishState, once the server answers.
            rootView.findViewById(R.id.dialog_share_dismiss).setOnClickListener(this);
            rootView.findViewById(R.id.publish_note_decor_txt).setOnClickListener(this);

            // The exists query runs only when the publish row is visible in the inflated layout;
            // otherwise updatePublishState isn't reached from here and the row stays unwired.
            if (rootView.findViewById(R.id.share_to_homepage_layout).getVisibility() == View.VISIBLE) {
                ImageView logoImageView = (ImageView) rootView.findViewById(R.id.publish_notes_logo);
                TextView descTextView = (TextView) rootView.findViewById(R.id.publish_notes_desc);
                ImageView loadingImageView = (ImageView) rootView.findViewById(R.id.everhub_state_loading);
                // Logo and description are shown and the loading indicator is hidden before the
                // answer arrives.
                logoImageView.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.VISIBLE);
                loadingImageView.setVisibility(View.GONE);

                String inNoteGuid = noteGuid;

                // An empty token is sent if the account lookup throws.
                String authToken = "";
                try {
                    authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception e) {
                }

                // ask the server whether the note is already published
                RequestBuilderWithBody builder = HttpClient.getInstance().get();
                // The token goes in an auth header and the note guid as a request parameter; the
                // URL is the account's service URL plus the exists path.
                builder.addHeader("auth", authToken);
                builder.addParam("noteGuid", inNoteGuid);
                builder.url(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/exists");

                // The answer arrives asynchronously, on the main thread, and may reach
                // updatePublishState, which reads rootView directly.
                builder.execute(new ExistsCallback(this));
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window attributes are applied in onStart because the dialog and its window exist by
        // then: the sheet spans the full width, wraps its content height and sits at the bottom of
        // the screen.
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes((android.view.WindowManager.LayoutParams) params);

    }

    private void trackShareClick(String noteAction) {
        // Checks the share source in order and logs only the first match. An unknown source logs
        // the action with an empty label, the detail, topic and tag sources add the note guid,
        // publish time and clipper flag through trackShareEvent, and a source that matches none of
        // these logs nothing.
        if (shareInfo.isFromTypeUnkown()) {
            Tracker2.trackEvent(DISCOVER, noteAction, "", null);
        } else if (shareInfo.isFromUserHomePage()) {
            Tracker2.trackEvent(DISCOVER, HOMEPAGE_SHARE, noteAction, null);
        } else if (shareInfo.isFromPublicNoteDetail()) {
            trackShareEvent(DISCOVER, HOMEPAGE_DETAIL, noteAction, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromEverHubNoteDetail()) {
            trackShareEvent(DISCOVER, NOTE_DETAILS, noteAction, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromTopicList()) {
            trackShareEvent(DISCOVER, THEME, noteAction, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromTagTopicList()) {
            trackShareEvent(DISCOVER, SHITANG_TAG_SPECIAL, noteAction, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromFollowListNoFans()) {
            ShareTracker.INSTANCE.logNullfanShare("share_finish");
        }
    }

    @Override
    public void onClick(View v) {

        final Activity activity = requireActivity();
        // Clicks that arrive after the activity starts finishing are ignored.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (shareInfo == null) {
            return;
        } else {
            // Every click resets the message type on the fragment's shareInfo before any target
            // uses it.
            shareInfo.setMsgTypeToCommon();
        }

        ShareTarget target = null;
        switch (v.getId()) {
            case R.id.dialog_share_image: {
                if (shareInfo == null) {
                    dismissAllowingStateLoss();
                    return;
                }

                // shareToTarget closes this loading dialog.
                BitmapCapture.INSTANCE.showLoadingDialog(requireActivity(), R.string.ever_hub_saving, true);
                // The bitmap is set only on this clone, so the fragment's own shareInfo never
                // holds it.
                final ShareInfo sharePara = shareInfo.clone();

                if (bitmapSource != null) {
                    sharePara.setBmp(bitmapSource.getBitmap3());
                    shareToTarget(activity, sharePara);
                }
                if (bitmapRequester != null) {
                    // shareToTarget may run here long after the click, once the requester answers.
                    bitmapRequester.requestBitmap(new share.ShareBitmapCallback(this, sharePara, activity));
                }
                // target stays null, so the method returns below without calling dismiss;
                // shareToTarget dismisses the sheet instead.
                break;
            }
            case R.id.dialog_share_wechat: {
                target = ShareTarget.WECHAT;
                trackShareClick(CLICK_SHARE_WECHAT);
                break;
            }
            case R.id.dialog_share_moment: {
                target = ShareTarget.MOMENTS;
                trackShareClick(CLICK_SHARE_MOMENT);
                break;
            }
            case R.id.dialog_share_weibo: {
                target = ShareTarget.WEIBO;
                trackShareClick(CLICK_SHARE_WEIBO);
                break;
            }
            case R.id.dialog_share_qq: {
                target = ShareTarget.QQ;
                trackShareClick(CLICK_SHARE_QQ);
                break;
            }
            case R.id.dialog_share_qzone: {
                target = ShareTarget.QZONE;
                trackShareClick("click_share_qzone");
                break;
            }
            case R.id.dialog_share_link: {
                target = ShareTarget.CopyLink;
                trackShareClick("click_share_link");
                break;
            }
            case R.id.dialog_share_dismiss: {
                // target stays null here too, so the method returns before the dismiss at the end.
                dismiss();
                break;
            }
            // Reachable only while updatePublishState has made this fragment the row's listener,
            // which happens when the note is not published; the return skips the target handling.
            case R.id.share_to_homepage_layout: {
                //preview the note
                startActivity(PreviewNoteWebActivity.createIntent(getContext(), noteGuid));
                dismiss();
                return;
            }
            case R.id.publish_note_decor_txt: {//unpublish
                final String inNoteGuid = noteGuid;
                // Without a note guid there is nothing to unpublish, and the sheet stays open.
                if (TextUtils.isEmpty(inNoteGuid)) {
                    return;
                }
                if (shareInfo.isFromPublicNoteDetail()) {
                    Tracker2.trackEvent(DISCOVER, HOMEPAGE_DETAIL, CLICK_DETAIL_UNPUBLISH, null);
                }

                //unpublish confirm dialog
                (new ENAlertDialogBuilder(v.getContext()))
                        .setMessage(R.string.unpublish_confirm_dialog_title)
                        .setNegativeButton(R.string.confirm, (dialog, which) -> {

                            String authToken = "";
                            try {
                                authToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
                            } catch (Exception e) {
                            }

                            // Same token lookup as the exists query; the post carries the guid
                            // captured when the unpublish text was tapped.
                            HttpRequest2 request = HttpClient.getInstance().post().addHeader("auth", authToken);
                            request.addParam("noteGuid", inNoteGuid);
                            request.url(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish");
                            request.enqueue(new HttpCallback2() {

                                @Override
                                public void onFailure(int statusCode, String content) {
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    // After a successful unpublish the row switches to the
                                    // not-published state, which also notifies the refresh
                                    // listener, and then the sheet closes.
                                    ToastUtils.showShortResource(R.string.unpublish_suc_toast);
                                    updatePublishState(ShareDialogFragment.this, false);
                                    dismiss();
                                }
                            });
                        })
                        .setPositiveButton(R.string.cancel, (dialog, which) -> dismiss())
                        .create()
                        .show();
                // Returns without dismissing, so the share sheet stays behind the confirm dialog
                // until one of its buttons is tapped.
                return;
            }
        }

        // The image and dismiss cases, and any id not matched above, end here without a share
        // target.
        if (target == null) {
            return;
        }

        if (target == ShareTarget.CopyLink) {
            // The link copied is shareInfo.targetUrl, and a toast reports whether the copy worked.
            if (NetworkUtils.copyToClipboard(requireActivity(), shareInfo.targetUrl)) {
                ToastUtils.showShortResource(R.string.copy_url);
            } else {
                ToastUtils.showShortResource(R.string.operation_failed);
            }
        } else if (weiboInvoked && target == ShareTarget.WEIBO) {
            // With weiboInvoked set, the WEIBO target is sent right away and no thumbnail is
            // loaded.
            ShareLauncher.getInstance().sendToApp(requireActivity(), ShareTarget.WEIBO, shareInfo);
        } else {
            final Context context = getContext();
            String image;
            // MOMENTS uses the icon URL and every other target uses the image URL; when the chosen
            // URL is empty the share goes out with no thumbnail load.
            if (target == ShareTarget.MOMENTS) {
                image = shareInfo.wxMiniAppIcon;
            } else {
                image = shareInfo.wxMiniAppImage;
            }
            if (!TextUtils.isEmpty(image)) {
                final ShareTarget shareTarget = target;
                // Glide loads asynchronously, so the dismiss at the end of onClick runs before
                // this callback; the callback sends with the activity captured at the click.
                Glide.with(context).load(image).into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        Bitmap bmp = ThumbnailLoadCallback.toBitmap(resource);
                        // scale the thumbnail down to about 64 KB of pixel data
                        if (bmp.getByteCount() > 64 * 1024) {
                            // Dividing both sides by the square root of the ratio divides the byte
                            // count by the ratio: a 200x200 bitmap at 4 bytes per pixel is 160000
                            // bytes, the ratio is 2.44140625, its root is 1.5625, and the result
                            // is 128x128, or 65536 bytes.
                            double scale = Math.sqrt(1.0 * bmp.getByteCount() / (64 * 1024));
                            bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() / scale), (int) (bmp.getHeight() / scale), true);
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                        // PNG at quality 100. The scaling capped the pixel bytes, not the encoded
                        // size, which is why MOMENTS checks the encoded length below.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                        if (shareTarget == ShareTarget.MOMENTS) {
                            // moments gets no thumbnail above 64 KB
                            if (byteArrayOutputStream.toByteArray().length <= 64 * 1024) {
                                shareInfo.thumbData = byteArrayOutputStream.toByteArray();
                            }
                        } else {
                            // Other targets take the encoded bytes whatever their size.
                            shareInfo.thumbData = byteArrayOutputStream.toByteArray();
                        }
                        ShareLauncher.getInstance().sendToApp(activity, shareTarget, shareInfo);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load still sends the share, with thumbData left as it was.
                        ShareLauncher.getInstance().sendToApp(activity, shareTarget, shareInfo);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            } else {
                ShareLauncher.getInstance().sendToApp(activity, target, shareInfo);
            }

        }

        // The sheet closes right after the share starts, even while a Glide load is still pending.
        dismiss();
    }

    /** The requested bitmap arrived: shares it to the chosen target. */
    public static void onBitmapReady(ShareDialogFragment fragment, ShareInfo sharePara, Activity activity, Bitmap bm) {
        sharePara.setBmp(bm);
        fragment.shareToTarget(activity, sharePara);
    }

    /**
     * Runs for the image item, either synchronously from a BitmapSource or later through
     * onBitmapReady. Share types 1 and 2 open the card screen and 4 and 5 its preview; any other
     * type opens the user home page share screen only when shareUserInfo is set, then logs by
     * source. In every branch the loading dialog closes and the sheet is dismissed with state loss
     * allowed, so a late call doesn't throw after the state is saved.
     */
    private void shareToTarget(Activity activity, ShareInfo sharePara) {
        ShareTracker.INSTANCE.logShareWithAccount("share_finish", null, "card", null);
        if (sharePara.getShareType() == 1 || sharePara.getShareType() == 2) {
            EverHubShareCardActivity.Launcher.start(activity, sharePara);
        } else if (sharePara.getShareType() == 5 || sharePara.getShareType() == 4) {
            EverHubShareCardActivity.Launcher.startPreview(activity, sharePara);
        } else {
            if (shareUserInfo != null) {
                Context context = activity;
                EverHubShareUserInfo userInfo = shareUserInfo;
                Intent intent = new Intent(context, ShareUserHomePageActivity.class);
                // The bitmap travels through BitmapCapture and is cleared from sharePara before
                // sharePara goes into the intent, so the share info extra carries no bitmap.
                BitmapCapture.INSTANCE.putBitmapExtra(intent, sharePara.getBmp());
                ShareTracker.INSTANCE.logShareWithAccount("share_finish_card_previewshow", null, null, null);
                sharePara.setBmp(null);
                intent.putExtra("extra_share_info", sharePara);
                intent.putExtra("extra_share_user_info", userInfo);
                context.startActivity(intent);
            }
            if (sharePara.isFromUserHomePage()) {
                Tracker2.trackEvent(DISCOVER, HOMEPAGE_SHARE, CLICK_SHARE_PIC, null);
            } else if (sharePara.isFromPublicNoteDetail()) {
                Tracker2.trackEvent(DISCOVER, HOMEPAGE_DETAIL, CLICK_SHARE_PIC, null);
            } else if (sharePara.isFromFollowListNoFans()) {
                ShareTracker.INSTANCE.logNullfanShare("share_finish");
            }
        }
        BitmapCapture.INSTANCE.dismissLoading();
        dismissAllowingStateLoss();
    }

    /**
     * Updates the publish layout for the note's published state.
     * When the note is not published, the refresh listener is notified.
     *
     * @param isPublished whether the note is published
     */

    /** The server's "exists" answer; a failure or an unreadable answer counts as not published. */
    static class ExistsCallback extends HttpCallback2 {
        private final ShareDialogFragment fragment;

        ExistsCallback(ShareDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(int statusCode, String response) {
            // optBoolean gives false when the key is missing or can't be read as a boolean, and a
            // parse error keeps the false set here.
            boolean exists = false;
            try {
                exists = new org.json.JSONObject(response).optBoolean("exists");
            } catch (Exception e) {
                // not published, as below
            }
            updatePublishState(fragment, exists);
        }

        @Override
        public void onFailure(int statusCode, String response) {
            updatePublishState(fragment, false);
        }
    }

    /**
     * Needs the rootView from onCreateView. When the note is published, the row's click handler is
     * cleared and the unpublish text takes the decor image's place. When it is not published,
     * tapping the row opens the preview through onClick, the decor image takes the text's place,
     * and any refresh listener is told.
     */
    static void updatePublishState(ShareDialogFragment fragment, boolean isPublished) {
        if (isPublished) {//have published
            fragment.rootView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(null);
        } else {//have not published
            fragment.rootView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(fragment);
        }


        ImageView logoImageView = (ImageView) fragment.rootView.findViewById(R.id.publish_notes_logo);
        TextView descTextView = (TextView) fragment.rootView.findViewById(R.id.publish_notes_desc);
        ImageView decorImageView = (ImageView) fragment.rootView.findViewById(R.id.publish_note_decor);
        TextView decorTextView = (TextView) fragment.rootView.findViewById(R.id.publish_note_decor_txt);

        logoImageView.setVisibility(View.VISIBLE);
        descTextView.setVisibility(View.VISIBLE);

        if (isPublished) {//have published
            logoImageView.setImageResource(R.drawable.unpublish_notes_logo);
            descTextView.setText(R.string.publish_note_has_been_published);

            decorImageView.setVisibility(View.GONE);
            decorTextView.setVisibility(View.VISIBLE);
        } else {//have not published
            logoImageView.setImageResource(R.drawable.publish_notes_logo);
            descTextView.setText(R.string.publish_note_to_homepage);

            decorImageView.setVisibility(View.VISIBLE);
            decorTextView.setVisibility(View.GONE);
        }
        if (!isPublished) {
            if (fragment.refreshListener != null) {
                fragment.refreshListener.onRefresh();
            }
        }
    }


    /**
     * Category, event and action labels passed to Tracker2 and trackShareEvent.
     */
    private static final String DISCOVER = "discover";
    private static final String HOMEPAGE_DETAIL = "homepage_detail";
    private static final String HOMEPAGE_SHARE = "homepage_share";
    private static final String NOTE_DETAILS = "note_details";
    private static final String SHITANG_TAG_SPECIAL = "shitang_tag_special";
    private static final String THEME = "theme";
    private static final String CLICK_SHARE_WECHAT = "click_share_wechat";
    private static final String CLICK_SHARE_MOMENT = "click_share_moment";
    private static final String CLICK_SHARE_WEIBO = "click_share_weibo";
    private static final String CLICK_SHARE_QQ = "click_share_qq";
    private static final String CLICK_DETAIL_UNPUBLISH = "click_detail_unpublish";
    private static final String CLICK_SHARE_PIC = "click_share_pic";


    /**
     * Always passes an empty value and false, so it always ends in trackWithDimensions with only
     * the note id.
     */
    public static void trackShare(String category, @NonNull String event, @NonNull String action, String param) {
        trackShareEvent(category, event, action, param, "", false);
    }

    /**
     * The note id always goes in the standard dimensions, while publish time and the clipper
     * fields go in a custom map only when there is something to add.
     */
    public static void trackShareEvent(String category, @NonNull String event, @NonNull String action, String param, String value, boolean isClipper) {
        Map<CustomDimension, String> properties = new HashMap<>();
        properties.put(CustomDimension.NOTE_ID, param);
        Map<String/*custom dimension name*/, String/*custom dimension value*/> properties2 = null;
        // The custom map is created only when it will get an entry: value "12345" with isClipper
        // false gives the single entry publish_time=12345, and an empty value with isClipper false
        // leaves it null.
        if (!TextUtils.isEmpty(value) || isClipper) {
            properties2 = new HashMap<>();
            if (!TextUtils.isEmpty(value)) {
                properties2.put("publish_time", value);
            }
            if (isClipper) {
                properties2.put("articletype", "clipper");
                properties2.put("articlefrom", "weixin");
            }
        }
        // A null custom map selects the call that sends standard dimensions only.
        if (properties2 == null) {
            Tracker2.trackWithDimensions(category, event, action, properties);
        } else {
            Tracker2.trackWithCustomDimensions(category, event, action, properties, properties2);
        }
    }

}
