/*
 * Shows a paged list of discovery notes for one of three page kinds chosen by the "page_type"
 * intent extra: 0 is keyed by a topic UUID, 1 by a tag name, and 2 has no key. onCreate reads the
 * extras, sets up the RecyclerView and its scroll listener, and makes the first loadPage call.
 * Later pages load when the last row is fully visible and the previous response reported more
 * notes. Each response sets cursor fields for the next request, appends notes to the adapter and
 * keeps the share info that the share button and getBitmap3 rely on.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.Global2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.task.ui.fragment.SwitchClickListener;
import com.evernote.ui.EvernoteActivity;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubTagListInfo;
import com.obnevio.discoveryinxiang.model.EverhubTopicListInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.adapter.TopicListAdapter;
import com.obnevio.discoveryinxiang.util.BitmapCapture;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.oldEverTask.R;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.HashMap;

import eventbus.BadgeNotifier;
import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;

/**
 * Implements BitmapSource so the share dialog can ask this activity for a screenshot of the first
 * note rows.
 */
public class EverhubTopicListActivity extends EvernoteActivity implements ShareDialogFragment.BitmapSource {

    public static final int DEFAULT_PAGE_TYPE = 0;
    private TextView titleView;
    private RecyclerView recyclerView;
    private TopicListAdapter adapter;
    private Group netErrorLayout;
    private View emptyStateLayout;
    private ImageView placeHolder;
    /**
     * Blocks overlapping requests: set before a request is built and cleared in the callbacks.
     */
    private boolean loading = false;
    /**
     * lastScore and lastPublishTime are copied from the last item of each tag or type 2 response,
     * but they are only sent on tag pages.
     */
    private double lastScore;
    private long lastPublishTime;
    private String subjectKey;
    /**
     * Paging cursor, null before the first page: for types 0 and 1 it holds a quote id as text,
     * and for type 2 it holds the last note GUID.
     */
    private String lastNoteId;
    private int pageType;
    /**
     * Starts true so the first scroll to the end can request another page; each response
     * overwrites it.
     */
    private boolean hasMoreNote = true;
    private ShareInfo shareInfo;

    /**
     * Opens a tag page; onCreate reads "everhub_tag" as the subject key when page_type is 1.
     */
    public static void startTagList(Context context, String tag) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class).putExtra("everhub_tag", tag);
        intent.putExtra("page_type", 1);
        context.startActivity(intent);
    }

    /**
     * Does nothing until a response has stored shareInfo. The share type defaults to 5, topic
     * pages change it to 4, and each branch sets the mini-app display flag for its page kind.
     */
    public static void shareTopic(EverhubTopicListActivity activity, View v) {
        if (activity.shareInfo != null) {
            activity.shareInfo.setShareType(5);
            if (activity.pageType == 0) {
                activity.shareInfo.setFromTopicList();
                activity.shareInfo.setShareType(4);
                activity.shareInfo.enableDisplayMiniAppOnWxMsg();
            } else if (activity.pageType == 1 || activity.pageType == 2) {
                activity.shareInfo.setFromTagTopicList();
                activity.shareInfo.disableDisplayMiniAppOnWxMsg();
            } else {
                activity.shareInfo.enableDisplayMiniAppOnWxMsg();
            }
            ShareTracker.INSTANCE.logClickShareButton(null);
            ShareDialogFragment.showDialog(activity, activity.shareInfo, null, new int[]{
                    R.id.share_to_homepage_layout,
                    R.id.dialog_share_stop,
                    R.id.dialog_share_report}, 0, false, "");
        }
    }

    /**
     * Builds but does not start the intent, so the caller chooses how to launch a topic page
     * (page_type 0).
     */
    public static Intent createTopicIntent(Context context, String topicUuid) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class).putExtra("topic_uuid", topicUuid);
        intent.putExtra("page_type", 0);
        return intent;
    }

    /**
     * Chooses an endpoint and query keys by pageType, posts the request, and lets the callback
     * update the list, the cursors and the visible layouts.
     */
    private void loadPage() {
        if (loading) {
            return;
        }
        loading = true;
        // Every endpoint path is appended to the current account's service URL.
        String host = Global2.accountManager().getAccount().getInfo().getServiceUrl();

        String domain = null;
        String subjectClassName = null;
        String lastId = null;
        String pageSize = null;
        // Topic and tag endpoints use different key names for the subject, the cursor and the page
        // size.
        if (pageType == 0) {
            subjectClassName = "subjectUUID";
            lastId = "lastSubjectQuateLinId";
            pageSize = "notePageSize";
            domain = "/third/discovery/client/restful/public/subject/homepage";
        } else if (pageType == 1) {
            domain = "/third/discovery/client/restful/public/tag/note";
            subjectClassName = "tagName";
            lastId = "lastId";
            pageSize = "pageSize";
            HashMap<String, String> parmas = new HashMap<>();
            parmas.put("tag_name", subjectClassName);
            Tracker2.trackEvent("discover", "shitang_tag", "show_tag_special", null, parmas);
        } else if (pageType == 2) {
            // Type 2 sets only the path; its fixed parameters are added below, so its key
            // variables stay null.
            domain = "/third/discovery/client/restful/list/notes/rec";
        }

        // Topic and tag pages need all query keys; the loading flag stays set otherwise
        if (pageType == 0 || pageType == 1) {
            if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(subjectClassName) || TextUtils.isEmpty(lastId) || TextUtils.isEmpty(pageSize)) {
                return;
            }
        }

        HttpRequest2 builder = HttpClient.getInstance().post();
        builder.url(host + domain);
        builder.addHeader("with-clipper", "true");
        // Example: the first type 2 call sends only notePageSize=10, and later calls also send
        // lastNoteGuid taken from the previous page.
        if (pageType == 2) {
            builder.addParam("notePageSize", "10");
            if (!TextUtils.isEmpty(lastNoteId)) {
                builder.addParam("lastNoteGuid", lastNoteId);
            }
        } else {
            // The subject key is URI-encoded, and lastNoteId is null on the first page.
            builder.addParam(subjectClassName, Uri.encode(subjectKey));
            builder.addParam(lastId, lastNoteId);
            builder.addParam(pageSize, String.valueOf(10));
        }

        // Tag pages also send the publish time and score of the last item received, both zero
        // before the first response.
        if(pageType == 1) {
            builder.addParam("lastPublishTime", String.valueOf(lastPublishTime));
            builder.addParam("lastScore", String.valueOf(lastScore));
        }

        builder.execute(new HttpCallback2() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LOGGER.info(errorMsg, null);
                loading = false;
                netErrorLayout.setVisibility(View.VISIBLE);
                loading = false;
                placeHolder.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int resultCode, String resultData) {
                LOGGER.info(resultData, null);
                // Topic responses take their title from the server name, while tag responses use
                // the subject key as the title.
                if (pageType == 0) {
                    Gson gson = new Gson();
                    EverhubTopicListInfo info = gson.fromJson(resultData, EverhubTopicListInfo.class);
                    // Primitives.wrap returns a non-primitive class unchanged, and Class.cast
                    // passes null through, so the null check catches a body Gson could not map to
                    // an object.
                    EverhubTopicListInfo resultInfo = Primitives.wrap(EverhubTopicListInfo.class).cast(info);
                    if (resultInfo == null) {
                        return;
                    }

                    TopicHeaderInfo headerInfo = resultInfo.generateTopicHeaderInfo();
                    if (!TextUtils.isEmpty(resultInfo.name)) {
                        titleView.setText(resultInfo.name);
                    }
                    hasMoreNote = resultInfo.hasMoreNote;
                    shareInfo = resultInfo.shareInfo;
                    // The header is set only once, on the first response that yields one, and
                    // later pages leave it unchanged.
                    if (headerInfo != null && !adapter.hasHeader()) {
                        adapter.setHeaderInfo(headerInfo);
                    }
                    if (resultInfo.subjectNoteSnapshots != null && resultInfo.subjectNoteSnapshots.size() > 0) {
                        // The cursor becomes the subjectQuateLinId of the last snapshot on this
                        // page.
                        lastNoteId = String.valueOf(((NoteFeedsItem) resultInfo.subjectNoteSnapshots.get(resultInfo.subjectNoteSnapshots.size() - 1)).subjectQuateLinId);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.addNotes(resultInfo.subjectNoteSnapshots);
                    adapter.setShowNoMore(resultInfo.hasMoreNote);
                    adapter.notifyDataSetChanged();
                    netErrorLayout.setVisibility(View.GONE);
                } else if (pageType == 1 || pageType == 2) {
                    Gson gson = new Gson();
                    EverhubTagListInfo info = gson.fromJson(resultData, EverhubTagListInfo.class);
                    EverhubTagListInfo resultInfo = Primitives.wrap(EverhubTagListInfo.class).cast(info);
                    if (resultInfo == null) {
                        return;
                    }

                    TopicHeaderInfo headerInfo = resultInfo.generateTopicHeaderInfo();
                    // For type 2 subjectKey is null, so the title is left as it was.
                    if (!TextUtils.isEmpty(subjectKey)) {
                        titleView.setText(subjectKey);
                    }
                    hasMoreNote = resultInfo.hasMoreNote;
                    shareInfo = resultInfo.shareInfo;
                    if (headerInfo != null && !adapter.hasHeader()) {
                        adapter.setHeaderInfo(headerInfo);
                    }
                    // The cursor fields change only when the page has items; an empty page leaves
                    // them as they were.
                    if (resultInfo.quateLin != null && resultInfo.quateLin.size() > 0) {
                        NoteFeedsItem lastItem = (NoteFeedsItem) resultInfo.quateLin.get(resultInfo.quateLin.size() - 1);
                        if (pageType == 2) {
                            lastNoteId = lastItem.noteGuid;
                        } else {
                            lastNoteId = String.valueOf(lastItem.quateLinId);
                        }
                        lastPublishTime = lastItem.publishTime;
                        lastScore = lastItem.score;
                    }
                    adapter.addNotes(resultInfo.quateLin);
                    adapter.setShowNoMore(resultInfo.hasMoreNote);
                    adapter.notifyDataSetChanged();
                    // The empty check covers every note gathered so far, not just this page, so
                    // the empty state shows only when nothing has loaded at all.
                    if (adapter.isNotesEmpty()) {
                        emptyStateLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyStateLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    netErrorLayout.setVisibility(View.GONE);
                }
                // Cleared only after the response has been applied, so scroll events during
                // processing cannot start another request.
                loading = false;
                placeHolder.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Captures at most three note rows, starting at the first adapter position with view type 1
     * and falling back to position 0. Example: a header at 0 and five notes give a start of 1 and
     * an end of 3, inclusive.
     */
    @Nullable
    @Override
    public Bitmap getBitmap3() {
        if (!adapter.isNotesEmpty()) {
            int recycleViewChildCount = adapter.getNoteCount() < 3 ? adapter.getNoteCount() : 3;
            int childStartPos = 0;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItemViewType(i) == 1) {
                    childStartPos = i;
                    break;
                }
            }
            return BitmapCapture.INSTANCE
                    .captureRecyclerView(recyclerView,
                            childStartPos, childStartPos + recycleViewChildCount - 1, true);
        }
        return null;
    }

    /**
     * Sets up views and listeners first, then checks the intent, so an early finish still leaves
     * every field initialised.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everhub_topic_list);
        titleView = findViewById(R.id.title);
        ImageView shareView = findViewById(R.id.share);
        shareView.setOnClickListener(new SwitchClickListener(this, 1));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TopicListAdapter();
        recyclerView.setItemViewCacheSize(-1);
        recyclerView.setAdapter(adapter);
        // Paging is checked only when the scroll state changes, and loads when the last fully
        // visible position is the adapter's final position.
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOGGER.debug("NoteFeedsFragment " + layoutManager.findLastCompletelyVisibleItemPosition() + "  " + adapter.getItemCount(), null);
                if (hasMoreNote) {
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItem == adapter.getItemCount() - 1) {
                        loadPage();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);

        netErrorLayout = findViewById(R.id.net_error_layout);
        findViewById(R.id.net_error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        emptyStateLayout = findViewById(R.id.empty_state_layout);
        placeHolder = findViewById(R.id.place_holder);
        // Without page_type the activity closes, because the endpoint and query keys depend on it.
        if (!getIntent().hasExtra("page_type")) {
            finish();
            return;
        }
        // Type 2 sets no subjectKey, because it needs no key.
        pageType = getIntent().getIntExtra("page_type", DEFAULT_PAGE_TYPE);

        if (pageType == 0) {
            if (getIntent().hasExtra("topic_uuid")) {
                subjectKey = getIntent().getStringExtra("topic_uuid");
            }
        } else if (pageType == 1) {
            if (getIntent().hasExtra("everhub_tag")) {
                subjectKey = getIntent().getStringExtra("everhub_tag");
            }
        }
        adapter.setPageType(pageType);
        // Types 0 and 1 need a non-empty subject key to build their query; without one the
        // activity closes before tracking or bus registration.
        if (pageType == 2 || !TextUtils.isEmpty(subjectKey)) {
            loadPage();
        } else {
            finish();
            return;
        }
        // Logs the subject key as the theme id, which is null for type 2.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("theme_id", subjectKey);
        Tracker2.trackEvent("discover", "theme", "show_theme", null, parmas);
        // Registers so that methods marked @RxBusSubscribe, such as refreshSavedCounts, receive
        // events; onDestroy unregisters.
        BadgeNotifier.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BadgeNotifier.getInstance().unregister(this);
    }

    @Keep
    @RxBusSubscribe
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        adapter.updateNoteCounter(event.noteGuid, event.mTag, event.mCount);
    }
}
