/*
 * Shows a user's public profile page, a header plus a paged list of public notes, either for the
 * signed-in owner or for another user. The static launchers mark the owner case with visitor id 0
 * or a marker encrypted id, and onCreate reads the extras and wires the views. Each onResume calls
 * refreshData, which clears the list and calls loadHomePage. loadHomePage fetches one page on an
 * io thread, hands it to the adapter on the main thread and keeps the last note guid as the cursor
 * for the next page, which the scroll listener requests when the footer is reached. The shared
 * `loading` flag keeps to one request at a time. On the owner's page, a background chooser panel
 * slides up from the bottom and a comment-permission switch posts to the server; `canScroll` and
 * `animating` coordinate the panel with the list.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker2;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global;
import com.evernote.util.LocaleHelper;
import com.evernote.util.ToolbarUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.EverHubAccountLogOffActivity;
import com.obnevio.discoveryinxiang.EverHubFollowActivity;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.library.bean.CommonResponse;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest;
import com.obnevio.discoveryinxiang.model.UserHomePageInfo;
import com.obnevio.discoveryinxiang.ui.adapter.PublicNoteAdapter;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.discoveryinxiang.util.BitmapCapture;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;
import com.obnevio.oldEverTask.R;

import config.ConfigurationManager;
import display.DisplayUtils;
import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import net.jalvovia.RequestBuilderWithBody;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 */
public class HomePageActivity extends EvernoteActivity implements View.OnClickListener
        , HomePageHeaderHolder.ProxyClickListener, ShareDialogFragment.BitmapSource {
    /**
     * Opens the signed-in user's own page: visitor id 0 and no source extra.
     */
    public static void start(Context context) {
        startWithSource(context, 0, "");
    }
    /**
     * Converting the signed-in user's own id to 0 is what makes isOwnerViewing true, so owner-only
     * controls appear. For example, a signed-in user 42 passing 42 gets extra 0, while 57 stays
     * 57. An empty or null source is left out, so onCreate reads null for it.
     */
    public static void startWithSource(Context context, int visitorUserId, String source) {
        Intent intent = new Intent(context, HomePageActivity.class);
        if (visitorUserId == Global.accountManager().getAccount().getUserId()){
            visitorUserId = 0;
        }
        intent.putExtra("visitor_user_id",visitorUserId); //自己是 0
        if(!TextUtils.isEmpty(source)){
            intent.putExtra("SOURCE",source);
        }
        context.startActivity(intent);
    }
    /**
     * An id equal to the locally stored encrypted id is swapped for the marker string that
     * isOwnerViewing checks. Only the encrypted-id extra is set, so onCreate takes its second
     * branch and visitorUserId stays -1.
     */
    public static void startWithEncryptedId(Context context, String encryptedUserId,String source) {
        Intent intent = new Intent(context, HomePageActivity.class);
        if(TextUtils.equals(encryptedUserId,DiscoveryUtils.getInstance()
                .getEncryptedUserId())){
            encryptedUserId = "owner_viewing_himself_encrypted_id";
        }
        intent.putExtra("visitor_encrypted_user_id",encryptedUserId);
        if(!TextUtils.isEmpty(source)){
            intent.putExtra("SOURCE",source);
        }
        context.startActivity(intent);
    }

    //访客 id  主页 userid
    private int visitorUserId = -1;
    /**
     * Empty means no encrypted id was given. When it is non-empty, loadHomePage sends it in
     * preference to visitorUserId.
     */
    private String visitorEncryptedUserId = "";

    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;

    private String source;

    private LinearLayout publishNoteButton; //发布笔记 按钮
    private RecyclerView noteRecyclerView; //笔记列表

    /**
     * Built in onCreate with canScrollVertically returning canScroll, so the list can be frozen
     * while the background panel is open.
     */
    LinearLayoutManager layoutManager;
    private PublicNoteAdapter noteAdapter;

    /**
     * Looked up only on the owner's page and stays null for visitors; the null checks in onClick,
     * onBackPressed and hideBgChooseLayout rely on that.
     */
    View bgChooseLayout; //背景图 选择 部分

    private RecyclerView bgRecyclerView;
    HomePageWallpaperAdapter wallpaperAdapter;

    /**
     * Made visible by a failed page request and hidden again by a successful one.
     */
    private Group netErrorGroup;
    /**
     * Paging cursor: empty means the next response replaces the list, otherwise it is appended and
     * the guid is sent as lastNoteGuid.
     */
    private String lastNoteGuid;
//    保存拥有者 用户实体
    private BlogUser ownerUser;
    /**
     * Filled only when another user's page loads; openFollowList returns early while it is null.
     */
    private BlogUser visitorUser;
    /**
     * Reply permission of the owner's page, set from the response and flipped locally after the
     * comment switch request succeeds.
     */
    private SetReplyPermissionRequest.Permission permission;
    /**
     * Taken from a response only while still null, so the first value received is kept for later
     * shares.
     */
    private ShareInfo shareInfo;
    /**
     * Rebuilt from every response that carries a blogUser.
     */
    private EverHubShareUserInfo shareUserInfo;
    private RecyclerView.OnScrollListener scrollListener;
    //    保存 上一次位置信息 计算 展示状态
    private int lastFirstVisiblePosition;
    /**
     * Both start at 0 and are updated only when the visible range changes, which lets onScrolled
     * tell scroll direction.
     */
    private int lastLastVisiblePosition;

    /**
     * Set false while the background panel is shown and true when hiding starts.
     */
    private boolean canScroll = true;
    /**
     * Set true by loadHomePage and cleared only in the observer's onComplete or onError, so
     * overlapping loads are dropped.
     */
    private boolean loading = false;

    /**
     * True while the panel's slide animation runs; showing, cancelling and back handling for the
     * panel are skipped while it is set.
     */
    boolean animating = false;

    //callback for menu item share
    public void onShareMenuItemClick(MenuItem item) {
        // Same share path as onOptionsItemSelected, without reporting whether the item was
        // handled.
        if (item.getItemId() == R.id.share) {
            share();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Tracking events are logged on every call, but the dialog opens only once a response has
     * supplied shareInfo. Each call sets two display flags on that shared shareInfo before passing
     * it, with shareUserInfo, the three view ids and the title string, to the dialog.
     */
    private void share() {
        com.evernote.client.tracker.Tracker2.trackEvent("discover", "homepage", "click_share", null);
        com.obnevio.discoveryinxiang.util.ShareTracker.INSTANCE.logClickShareButton(null);
        if (shareInfo != null) {
            shareInfo.enableDisplayMiniAppOnWxMsg();
            shareInfo.setFromUserHomePage();
            ShareDialogFragment.showDialog(this,shareInfo,shareUserInfo, new int[]{
                    R.id.share_to_homepage_layout,
                    R.id.dialog_share_report,
                    R.id.dialog_share_stop
            }, R.string.homepage_share_to,true,"");
        }
    }

    /**
     * BitmapSource callback used by the share dialog; it returns the first-note capture and can be
     * null.
     */
    @Override
    @Nullable
    public Bitmap getBitmap3() {
        return captureCoverBitmap();
    }

    @Nullable
    private Bitmap captureCoverBitmap() {
        // With no notes there is nothing to capture, so null is returned. The loop takes the first
        // position whose view type is 1 and falls back to 0 if none match.
        if (noteAdapter != null && !noteAdapter.isNotesEmpty()) {
            //先找到第一个笔记的位置
            int notePosition = 0;
            for (int i = 0; i < noteAdapter.getItemCount(); i++) {
                if (noteAdapter.getItemViewType(i) == 1) {
                    notePosition = i;
                    break;
                }
            }
            // Captures a single item, from notePosition to notePosition, and may return null.
            Bitmap corpWithFooter = BitmapCapture.INSTANCE.captureRecyclerView(noteRecyclerView,
                    notePosition,
                    notePosition,// 第一条笔记
                    false);
            if (corpWithFooter != null) {
                // Trims 15dp off the bottom. For example, a 1000px capture at density 3 becomes
                // 1000 - 45 = 955px tall.
                return Bitmap.createBitmap(corpWithFooter, 0, 0, corpWithFooter.getWidth(), corpWithFooter.getHeight() - DisplayUtils.dpToPx(this, 15));
            }
            return null;
        }
        return null;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.home_page_menu;
    }

    /**
     * Back closes the visible background panel instead of leaving. While the panel is
     * mid-animation, back goes to super.
     */
    @Override
    public void onBackPressed() {
        if (bgChooseLayout != null && bgChooseLayout.getVisibility() == View.VISIBLE && !animating) {
            hideBgChooseLayout();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Scrolling is re-enabled at the start, but the panel only becomes GONE in the end listener,
     * so it stays drawn while it slides down over 500ms; animating clears at the same time.
     */
    private void hideBgChooseLayout() {
        if (bgChooseLayout == null) {
            return;
        }
        canScroll = true;
        animating = true;
        // The header is only reachable when position 0 is the first visible item; otherwise the
        // avatar overlay is left as it is.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            View view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            if (view != null && view.findViewById(R.id.avatar_foreground) != null) {
                //恢复 渐变
                view.findViewById(R.id.avatar_foreground).setVisibility(View.GONE);
            }
        }
        // Animates from 0 to the panel's own height, which moves it fully below its resting place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bgChooseLayout,
                View.TRANSLATION_Y, 0, bgChooseLayout.getHeight());
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bgChooseLayout.setVisibility(View.GONE);
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * Handles both this activity's views and header views forwarded by onProxyClick. An id without
     * a case throws IllegalStateException, so any view given this listener needs a case here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reloads from the first page, with the cursor reset.
            case R.id.net_error_btn: //重新加载
                refreshData();
                break;
            case R.id.background:
            case R.id.scrollable_toolbar:
                com.evernote.client.tracker.Tracker2.trackEvent("discover", "homepage", "click_background", null);
                // Only opens when the panel exists (owner page), is not visible and is not
                // animating; otherwise the click only logs the tracking event.
                if (bgChooseLayout != null && bgChooseLayout.getVisibility() != View.VISIBLE && !animating) {
                    // Wallpapers are fetched only while the adapter is still empty. The source
                    // runs on the io scheduler and results arrive on the main thread, with a
                    // 2000ms timeout, at HomePageBackgroundObserver.
                    if (wallpaperAdapter.getItemCount() == 0) {
                        FeedsHomepageBgSubscriber feedsHomepageBgSubscriber = new FeedsHomepageBgSubscriber(HomePageActivity.this);
                        io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(feedsHomepageBgSubscriber)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).timeout(2000L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new HomePageBackgroundObserver(this));
                    }
                    if (bgChooseLayout == null) {
                        return;
                    }
                    // Freezes the note list underneath while the panel is open.
                    canScroll = false;
                    animating = true;
                    // Height is the screen height minus the window y of the white_bg view. For
                    // example, screen 2000 and white_bg at y 800 give 1200. When the header is not
                    // the first visible item, height stays 0.
                    int height = 0;
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        View view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
                        if (view != null && view.findViewById(R.id.white_bg) != null) {
                            int[] location = new int[2];
                            view.findViewById(R.id.white_bg).getLocationInWindow(location);
                            height = (int) (NetworkUtils.getScreenHeight() - location[1]);
                        }
                    }
                    //获得白色背景图的 view的位置
                    LOGGER.info("calBgChooseLayoutHeight : " + height, null);
                    // The panel's height is set before animating, so it slides in by exactly that
                    // distance.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bgChooseLayout.getLayoutParams();
                    layoutParams.height = height;
                    bgChooseLayout.setLayoutParams(layoutParams);
                    // Slides from height down to 0, that is, up from below into place.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(bgChooseLayout,
                            View.TRANSLATION_Y, height, 0);
                    animator.setInterpolator(new DecelerateInterpolator(2));
                    animator.setDuration(500);
                    animator.addListener(new HomePageAnimatorListener(this));
                    animator.start();
                }
                break;
            case R.id.bg_choose_cancel:
                if (bgChooseLayout != null && bgChooseLayout.getVisibility() == View.VISIBLE && !animating) {
                    hideBgChooseLayout();
                }
                break;
            // Posts only when the selection differs from the current background. ownerUser and the
            // header are updated before the request is sent. The panel is hidden in every case,
            // including when ownerUser is still null.
            case R.id.bg_choose_confirm: //确认修改背景
                //选中了图片  如果和当前图片不同 上传背景图
                if (ownerUser != null) {
                    if (!TextUtils.equals(wallpaperAdapter.getSelectedWallpaper(), ownerUser.backgroundImageUrl)) {
                        ownerUser.backgroundImageUrl = wallpaperAdapter.getSelectedWallpaper();
                        noteAdapter.setUser(ownerUser, permission);
//                        修改背景
                        String backUrl = wallpaperAdapter.getSelectedWallpaper();
                        // If reading the account throws, the request is still sent with an empty
                        // auth header.
                        String token = "";
                        try {
                            token = Global.accountManager().getAccount().getInfo().getAuthToken();
                        } catch (Exception e) {
                            LOGGER.error("Got Exception in doPost while building request", e);
                        }
                        // Of the four set-flags, only the background one is true; the body carries
                        // backgroundImageUrl alongside them.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("isNicknameSet",false);
                            jsonObject.put("isIntroductionSet",false);
                            jsonObject.put("isAvatarUrlSet",false);
                            jsonObject.put("backgroundImageUrl",backUrl);
                            jsonObject.put("isBackgroundImageUrlSet",true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        HttpRequest2 postRequest = HttpClient.getInstance().newPost();
                        postRequest.setJsonBody(jsonObject);
                        postRequest.addHeader("auth", token);
                        //发送请求
                        String url = getAccount().getInfo().getServiceUrl();
                        url = url + "/third/profile/public/restful/public-user-profile";
                        postRequest.setUrl(url);
                        postRequest.execute(new FeedsBgUrlCallback(this));
                    }
                }
                hideBgChooseLayout();
                break;
            // Opens TaskHomeActivity with clear-top and two extras, then finishes this page.
            case R.id.publish_note_btn:
                //跳转到待发布页面
                final Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(this, TaskHomeActivity.class);
                intent.putExtra("FILTER_BY", 8);
                startActivity(intent);
                finish();
                break;
            // The current account is put in the intent for the profile editor.
            case R.id.edit:
                //跳转到编辑页面
                com.evernote.client.tracker.Tracker2.trackEvent("discover", "homepage", "click_edit", null);
                final Intent editProfileIntent = new Intent();
                editProfileIntent.setClass(this, NewProfileActivity.class);
                Global.accountManager().putAccountInIntent(editProfileIntent, getAccount());
                startActivity(editProfileIntent);
                break;
            // The list page index depends on who is viewing: 1 for the owner, 2 for a visitor; the
            // tracked value is passed to openFollowList.
            case R.id.tv_fans_title:
            case R.id.tv_fans_num:
                //跳转到 粉丝列表 activity
                int pageIndex;
                if (isOwnerViewing()) {
                    pageIndex = 1;
                } else {
                    pageIndex = 2;
                }
                openFollowList(pageIndex);
                break;
            // Same choice for the following list: 3 for the owner, 4 for a visitor.
            case R.id.tv_focus_title:
            case R.id.tv_focus_num:
                //跳转到 关注列表页面
                int pageIndex2;
                if (isOwnerViewing()) {
                    pageIndex2 = 3;
                } else {
                    pageIndex2 = 4;
                }
                openFollowList(pageIndex2);
                break;
            // The token is read before the null check, and a failure to read it is ignored,
            // leaving it empty.
            case R.id.comment_switch:
                //发送请求 修改权限 ，刷新页面 ，改变图标
                String token = "";
                try {
                    token = Global.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception e) {
                }
                if (ownerUser == null || permission == null) {
                    break;
                }
                SetReplyPermissionRequest requestBody = new SetReplyPermissionRequest();
                requestBody.permission.targetType = SetReplyPermissionRequest.TargetType.BLOG_USER.toString();
                requestBody.permission.targetId = ownerUser.encryptedUserId;
                // Requests the opposite level: READ_AND_WRITE becomes NO_ACCESS, and any other
                // value becomes READ_AND_WRITE.
                if(TextUtils.equals(permission.permissionLevel,
                        SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString())) {
                    requestBody.permission.permissionLevel = SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString();
                }else{
                    requestBody.permission.permissionLevel = SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString();
                }

                HttpRequest2 request = HttpClient.getInstance().newRequest().addHeader("auth", token);
                // The body is the Gson JSON of the request object, sent as a POST.
                request.setBody(new Gson().toJson(requestBody, SetReplyPermissionRequest.class));
                request.setPost(true);
                String url = Global.accountManager().getAccount().getInfo().getServiceUrl();
                url = url + "/third/discovery/client/restful/public/blog-reply/permission";
                request.setUrl(url);
                request.execute(new HttpCallback2() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // The new state is derived from the local permission again, giving the
                        // same flip as the request. For example, a local READ_AND_WRITE gives
                        // commentEnable false, stores NO_ACCESS and shows a disable icon. The icon
                        // variant is picked by LocaleHelper.isChinese.
                        boolean commentEnable =
                                !TextUtils.equals(permission.permissionLevel,
                                        SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString());
                        permission.permissionLevel = commentEnable ?
                                SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString() :
                                SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString();
                        noteAdapter.setUser(null,permission); //只改权限
                        ImageView switchView = findViewById(R.id.comment_switch);
                        if(commentEnable){
                            switchView.setImageResource(LocaleHelper.isChinese()?R.drawable.everhub_comment_enable :
                                    R.drawable.everhub_comment_enable_eng);
                        }else{
                            switchView.setImageResource(LocaleHelper.isChinese() ? R.drawable.everhub_comment_disable :
                                    R.drawable.everhub_comment_disable_eng);
                        }
                    }

                    // On failure nothing changes, so the switch and the local permission keep
                    // their old state.
                    @Override
                    public void onFailure(int statusCode, String content) {

                    }
                });
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * Covers both launch forms: numeric id 0, or the marker encrypted id. A visitor opened by
     * encrypted id has visitorUserId -1 and a non-marker string.
     */
    private boolean isOwnerViewing(){
        return visitorUserId == 0 || TextUtils.equals(visitorEncryptedUserId,"owner_viewing_himself_encrypted_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        // When the config flag is missing it defaults to false, which closes the page.
        if(!ConfigurationManager.getInstance().get("discovery_homepage_visible", false)){
            //根据配置判断下 首页是否可见 不可见的话 直接结束
            finish();
        }
        // The numeric-id extra wins over the encrypted one. With neither extra present, both
        // fields are set to their owner values.
        if(getIntent().getExtras().containsKey("visitor_user_id")){
            visitorUserId = getIntent().getIntExtra("visitor_user_id", 0);
        }else if(getIntent().getExtras().containsKey("visitor_encrypted_user_id")){
            visitorEncryptedUserId = getIntent().getStringExtra("visitor_encrypted_user_id");
        }else{
            visitorUserId = 0;
            visitorEncryptedUserId = "owner_viewing_himself_encrypted_id";
        }
        source = getIntent().getStringExtra("SOURCE");
//            初始化toolbar
        {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
            // The spinner shows immediately; the first load comes from onResume.
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(true);
                    refreshData();
                }
            });
            //初始化按钮
            publishNoteButton = findViewById(R.id.publish_note_btn);

            noteRecyclerView = findViewById(R.id.open_note_rv);

            bgRecyclerView = findViewById(R.id.bg_rv);

            netErrorGroup = findViewById(R.id.net_error_layout);
            netErrorGroup.setVisibility(View.GONE);
            TextView netErrorBtn = findViewById(R.id.net_error_btn);
            netErrorBtn.setOnClickListener(this);

            // Owner-only wiring. For visitors the panel and its buttons stay without listeners,
            // and bgChooseLayout stays null.
            if(isOwnerViewing()) {
                publishNoteButton.setOnClickListener(this);
                View bgChooseCancel = findViewById(R.id.bg_choose_cancel);
                bgChooseCancel.setOnClickListener(this);
                View bgChooseConfirm = findViewById(R.id.bg_choose_confirm);
                bgChooseConfirm.setOnClickListener(this);
                bgChooseLayout = findViewById(R.id.bg_choose_layout);
                bgChooseLayout.setVisibility(View.INVISIBLE);
                bgChooseLayout.setVisibility(View.GONE);
            }else{
                publishNoteButton.setVisibility(View.GONE);
            }
            Drawable mDrawable = getResources().getDrawable(R.drawable.ic_back_white);
            toolbar.setNavigationIcon(mDrawable);

            // Vertical scrolling follows canScroll, which the background panel toggles.
            layoutManager = new LinearLayoutManager(this){
                @Override
                public boolean canScrollVertically() {
                    return canScroll;
                }
            };
            noteRecyclerView.setLayoutManager(layoutManager);
            noteAdapter = new PublicNoteAdapter(layoutManager);
            noteRecyclerView.setAdapter(noteAdapter);
            // Header edit controls are enabled only for the owner; header clicks come back through
            // onProxyClick.
            noteAdapter.setEditable(isOwnerViewing());
            noteAdapter.setHeaderListener(this);

            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The footer is visible only when the last response had hasMoreNote set, so
                    // paging stops once the server reports no more notes.
                    if(!noteAdapter.isFooterVisible()) { //目前的状态 不需要上拉加载
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager)noteRecyclerView.getLayoutManager();
                    LOGGER.info("NoteFeedsFragment "+layoutManager.findLastCompletelyVisibleItemPosition() + "  " + noteAdapter.getItemCount(),null);
                    //这里最后一个常常 看不见 ，依赖于已显示的数量
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == noteAdapter.getItemCount()-1) {
                        loadHomePage();
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Alpha is the scroll offset divided by the action bar size. For example,
                    // offset 84 with a 168px bar gives 0.5. The toolbar is shown only when the
                    // list is scrolled away from the top.
                    toolbar.setAlpha(noteRecyclerView.computeVerticalScrollOffset() * 1.0f / ToolbarUtils.getActionBarSize(HomePageActivity.this));
                    if (noteRecyclerView.computeVerticalScrollOffset() > 0) {
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.setVisibility(View.GONE);
                    }

                    //记录已显示list
                    noteAdapter.markDisplayCompleted();
                    //记录第一个和最后一个
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // -1 means no item is laid out yet, so nothing is tracked.
                    if(firstVisiblePosition != -1 && lastVisiblePosition != -1){
                        if(!(firstVisiblePosition == lastFirstVisiblePosition
                                && lastVisiblePosition == lastLastVisiblePosition)){ //有新的笔记可见
                            // A larger first position means the content moved up, so the newly
                            // revealed first item is reported; otherwise the last one is. For
                            // example, a range 2..5 moving to 3..6 reports 3.
                            if(lastFirstVisiblePosition < firstVisiblePosition) {//向上滑
                                noteAdapter.trackDisplay(firstVisiblePosition, false);
                            }else{// 向下滑
                                noteAdapter.trackDisplay(lastVisiblePosition, false);
                            }
                            lastFirstVisiblePosition =  firstVisiblePosition;
                            lastLastVisiblePosition = lastVisiblePosition;
                        }
                    }

                }
            };
            noteRecyclerView.addOnScrollListener(scrollListener);
            // The wallpaper list gets its own vertical layout manager, separate from the lockable
            // one.
            bgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            wallpaperAdapter = new HomePageWallpaperAdapter();
            bgRecyclerView.setAdapter(wallpaperAdapter);

            // The toolbar starts hidden at the top and appears through onScrolled.
            toolbar.setAlpha(1);
            toolbar.setVisibility(View.GONE);

            // SOURCE is included in the tracking params only when it was passed.
            HashMap<String,String> params = new HashMap<>();
            if(!TextUtils.isEmpty(source)){
                params.put("SOURCE",source);
            }
            Tracker2.trackEventWithParams("discover", "homepage", "show_homepage", null,params);

        }
    }

    /**
     * Removing before adding keeps exactly one registration of the scroll listener. Clearing the
     * cursor first makes the next response replace the list rather than append.
     */
    private void refreshData() {
        noteRecyclerView.removeOnScrollListener(scrollListener);
        noteRecyclerView.addOnScrollListener(scrollListener);
        lastNoteGuid = "";
        noteAdapter.clearNotes();
        loadHomePage();
    }

    /**
     * Reloads from the first page every time the activity comes to the front, including right
     * after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        noteRecyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Fetches one page of the home page. The cursor, the visitor ids and the `loading` flag are
     * shared with the scroll listener and refreshData.
     */
    private void loadHomePage() {
        if (loading) {
            return;
        }
        loading = true;
        io.reactivex.ObservableOnSubscribe<UserHomePageInfo> homePageInfoSubscriber = new io.reactivex.ObservableOnSubscribe<UserHomePageInfo>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<UserHomePageInfo> emitter) throws Exception {
                final String serverUrl = com.evernote.util.Global2.accountManager().getAccount().info().getServiceUrl();
                LOGGER.info("serverUrl is " + serverUrl,null);
                String token = "";
                try {
                    token = Global.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception e) {
                    LOGGER.error("Got Exception in doPost while building request", e);
                }
                RequestBuilderWithBody request = HttpClient.getInstance().newGet();
                request.setUrl(serverUrl + "/third/discovery/client/restful/public/blog-user/homepage");
                request.addHeader("with-clipper", "true");
                // Auth goes in a Cookie header here, unlike the other requests, which send an auth
                // header.
                request.addHeader("Cookie", "auth=" + token);
                request.addParam("notePageSize", String.valueOf(10));
                // The encrypted id wins over the numeric one. The numeric id is sent only when it
                // is not -1, so the owner launched through start() sends userId 0.
                if (!TextUtils.isEmpty(visitorEncryptedUserId)) {
                    request.addParam("encryptedUserId", visitorEncryptedUserId);
                }else if(visitorUserId != -1){
                    request.addParam("userId", String.valueOf(visitorUserId));
                }
                // The cursor is sent only for later pages.
                if (!TextUtils.isEmpty(lastNoteGuid)) {
                    request.addParam("lastNoteGuid", lastNoteGuid);
                }
                request.execute(new HttpCallback2() {
                    @Override
                    public void onFailure(int statusCode, String content) {
                        LOGGER.info("user_homepage_info 请求异常：" + content, null);
                        netErrorGroup.setVisibility(View.VISIBLE);
                        publishNoteButton.setVisibility(View.GONE);
                        noteAdapter.setForceShowHeader(true);
                        if (isOwnerViewing()) {
                            noteAdapter.setUser(BlogUser.convertFromCommonUserInfo(
                                    DiscoveryUtils.getInstance().getUserInfo()),permission);
                        }
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        LOGGER.info("user_homepage_info 请求结束：" + content, null);
                        netErrorGroup.setVisibility(View.GONE);
                        noteAdapter.setForceShowHeader(false);
                        emitter.onNext(new Gson().fromJson(content, UserHomePageInfo.class));
                        emitter.onComplete();
                    }
                });
            }
        };
        // Bound to the activity lifecycle, delivered on the main thread, with a 60s timeout that
        // ends in onError, which also clears loading.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(homePageInfoSubscriber))
                .compose(lifecycle.LifecycleTransformers.<UserHomePageInfo>bindToActivity(this))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .timeout(60000L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.Observer<UserHomePageInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UserHomePageInfo userHomePageInfo) {
                        // A null result only logs, and the list stays as it was.
                        if (userHomePageInfo == null) {
                            LOGGER.info("user_homepage_info onNext ：userHomePageInfo is null", null);
                        } else {
                            LOGGER.info("user_homepage_info onNext ：" + userHomePageInfo.toString(), null);
                            CommonResponse commonResponse = userHomePageInfo.commonResponse;
                            if (commonResponse != null) {
                                String commonCode = commonResponse.commonCode;
                                // An inactive account opens the log-off screen and closes this
                                // page, skipping the rest of the update.
                                if (commonCode != null && TextUtils.equals(commonCode,"USER_INACTIVE")) {
                                    if(HomePageActivity.this != null) {
                                        HomePageActivity.this.startActivity(new Intent(HomePageActivity.this, EverHubAccountLogOffActivity.class));
                                    }
                                    finish();
                                    LOGGER.info("user_homepage_info onNext ：USER_INACTIVE ", null);
                                    return;
                                }
                            }
                            // This flag gates scroll paging in onScrollStateChanged.
                            noteAdapter.setFooterVisible(userHomePageInfo.hasMoreNote);
                            if (userHomePageInfo.blogUser != null) {
                                noteAdapter.setUser(userHomePageInfo.blogUser,userHomePageInfo.permission);
                                // ownerUser and permission are filled only on the owner's page.
                                // The background-confirm and comment-switch handlers need them,
                                // and the comment switch does nothing until both are set.
                                if (isOwnerViewing()) {
                                    ownerUser = userHomePageInfo.blogUser;
                                    permission = userHomePageInfo.permission;
                                    DiscoveryUtils.getInstance().saveUserInfo(userHomePageInfo.blogUser); //保存自己
                                    //为了我的笔记本展示 保存数量
                                    long publishedCount = ownerUser.publishCounter;
                                    AppPreferences.getDefaultPreferences().edit().putLong("pref_key_published_note_counts",
                                            publishedCount).apply();
                                    publishedCount = ownerUser.savedCounter;
                                    AppPreferences.getDefaultPreferences().edit().putLong("pref_key_saved_note_counts",
                                            publishedCount).apply();
                                } else {
                                    visitorUser = userHomePageInfo.blogUser;
                                }
                            }

                            // An empty cursor means this is the first page, so the list is
                            // replaced.
                            if (TextUtils.isEmpty(lastNoteGuid)) {
                                noteAdapter.setNotes(userHomePageInfo.quateLin);
                            } else {
                                noteAdapter.addNotes(userHomePageInfo.quateLin);
                            }
                            // The cursor moves only on a non-empty page; an empty page keeps the
                            // previous guid.
                            if (userHomePageInfo.quateLin != null && userHomePageInfo.quateLin.size() != 0) {
                                lastNoteGuid = userHomePageInfo.quateLin.get(userHomePageInfo.quateLin.size() - 1).noteGuid;
                            }
                            // The publish button shows only for an owner with no notes. A refresh
                            // of the adapter is requested only when notes exist.
                            if (noteAdapter.isNotesEmpty()) {
                                publishNoteButton.setVisibility(isOwnerViewing() ? View.VISIBLE : View.GONE);
                            } else {
                                publishNoteButton.setVisibility(View.GONE);
                                noteAdapter.notifyDataSetChanged();
                            }
                            if (shareInfo == null) {
                                shareInfo = userHomePageInfo.shareInfo;
                            }
//                            记录 EverHubShareUserInfo
                            if (userHomePageInfo.blogUser != null) {
                                // The third counter adds liked and saved; for example, liked 5 and
                                // saved 3 give 8.
                                shareUserInfo = new EverHubShareUserInfo(userHomePageInfo.blogUser
                                        ,userHomePageInfo.blogUser.getFollowedCounter() //粉丝
                                        , userHomePageInfo.blogUser.getFollowingCounter() //关注
                                        ,userHomePageInfo.blogUser.getLikedCounterCounter() +userHomePageInfo.blogUser.savedCounter
                                        ,userHomePageInfo.blogUser.publishCounter); //笔记
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGGER.info("user_homepage_info 请求结束 onError ：" + e.getMessage(), null);
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

//    打开用户的关注列表 或者粉丝列表
    private void openFollowList(int fragmentType) {
        // The owner's list receives shareInfo and shareUserInfo, which may still be null. A
        // visitor's list needs visitorUser and is skipped until a page has loaded.
        if(isOwnerViewing()){
            //粉丝数量为 0 时 设置分享截图
            if(shareUserInfo != null){
                // With zero fans, the follow list receives a cover screenshot for sharing.
                // This is skipped when no shareInfo has been loaded.
                if(shareUserInfo.getFollowedCount() == 0 && shareInfo != null){
                    shareInfo.setBmp(captureCoverBitmap());
                }
            }
            EverHubFollowActivity.FollowListLauncher.startWithShareInfo(this,fragmentType,shareInfo,shareUserInfo);
        }else {
            if (visitorUser == null) {
                return;
            }
            EverHubFollowActivity.FollowListLauncher.start(this,fragmentType,String.valueOf(visitorUser.userId)
            ,visitorUser.encryptedUserId);
        }
    }

    /**
     * Share is handled here and reported as consumed; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            share();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Header clicks are routed through onClick, so header view ids need a case in its switch or it
     * throws.
     */
    @Override
    public void onProxyClick(View v) {
        onClick(v);
    }
}
