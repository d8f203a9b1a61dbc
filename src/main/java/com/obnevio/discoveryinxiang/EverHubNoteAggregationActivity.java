/*
 * Shows one note category as a list fetched page by page from the discovery service, ten notes per
 * request. loadNotes posts the category id and a cursor; the response either replaces the
 * adapter's contents or is appended to them, and the cursor then moves to the last note received.
 * The loading flag is set before each request and cleared in both callbacks, so only one request
 * runs at a time. The activity registers with BadgeNotifier in onCreate and unregisters in
 * onDestroy, and in between refreshSavedCounts passes note count events to the adapter.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.AppServices;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.Primitives;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.adapter.EverHubNoteAggregationAdapter;
import com.obnevio.oldEverTask.R;
import com.obnevio.rxbus.RxBusSubscribe;

import java.lang.reflect.Type;
import java.util.List;

import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import eventbus.BadgeNotifier;
import net.jalvovia.RequestBuilder;

public class EverHubNoteAggregationActivity extends LockableActivity {

    /**
     * Category sent to the server; 0 when the intent carries no title_id extra.
     */
    private int categoryId;
    private TextView titleView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Group errorGroup;
    LinearLayoutManager layoutManager;
    EverHubNoteAggregationAdapter adapter;
    private RecyclerView.OnScrollListener onScrollListener;

    /**
     * The extra keys title_id and title_name must match the ones onCreate reads back, so both
     * sides change together.
     */
    public static void launch(Context context, int categoryId, String categoryName) {
        Intent intent = new Intent(context, EverHubNoteAggregationActivity.class);
        intent.putExtra("title_id", categoryId);
        intent.putExtra("title_name", categoryName);
        context.startActivity(intent);
    }

    /**
     * Paging cursor sent as lastQuateLinGuid: empty means the first page, otherwise the guid of
     * the last note received. For example, the first request sends an empty value, and after a
     * page whose last note has guid g the next request sends g.
     */
    String lastNoteGuid = "";
    int trackedFirstPosition;
    int trackedLastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_aggregation);
        if (getIntent() != null) {
            categoryId = getIntent().getIntExtra("title_id", 0);
        }
        titleView = findViewById(R.id.title);
        errorGroup = findViewById(R.id.net_error_layout);
        String categoryName = "";
        // The name from the intent is shown at once; a non-empty categoryName in a response can
        // replace it later.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("title_name"))) {
            categoryName = getIntent().getStringExtra("title_name");
        }
        titleView.setText(categoryName);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EverHubNoteAggregationAdapter(layoutManager);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.net_error_btn).setOnClickListener(new RetryClickListener(this));
        findViewById(R.id.back).setOnClickListener(new CloseClickListener(this));
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        onScrollListener = new NoteScrollListener(this);
        recyclerView.addOnScrollListener(onScrollListener);
        // The first page is requested only after every view and listener exists, because loadNotes
        // uses recyclerView, refreshLayout and onScrollListener.
        loadNotes();

        // 登记通知
        BadgeNotifier.getInstance().register(this);

        Tracker2.trackEvent("discover", "shitang", "show_notecategory", null);
    }

    /**
     * Guards loadNotes so at most one page request is in flight; both callbacks clear it.
     */
    private boolean loading = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BadgeNotifier.getInstance().unregister(this);
    }

    final void loadNotes() {
        // A call made while a request is pending is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;

        // Removing before adding leaves exactly one registration. It re-attaches the listener
        // after onSuccess detached it on the last page, and adds no duplicate while the listener
        // is still attached.
        recyclerView.removeOnScrollListener(onScrollListener);
        recyclerView.addOnScrollListener(onScrollListener);
        refreshLayout.setRefreshing(true);
        String hostUrl = AppServices.accountManager().getAccount().getInfo().getServiceUrl();
        String everHubApiUrl = hostUrl + "/third/discovery/client/restful/public/category/page";

        String auth;
        // A failure reading the token does not stop the request; it goes out with an empty auth
        // header and cookie value.
        try {
            auth = AppServices.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            auth = "";
        }
        RequestBuilder requestBuilder = HttpClient.getInstance().newRequest();
        requestBuilder.url(everHubApiUrl);
        requestBuilder.addHeader("auth", auth);
        requestBuilder.addHeader("with-clipper", "true");
        requestBuilder.addHeader("Cookie", "auth=" + auth);
        requestBuilder.addParam("lastQuateLinGuid", lastNoteGuid);
        requestBuilder.addParam("cateGoryId", String.valueOf(categoryId));
        requestBuilder.addParam("notePageSize", String.valueOf(10));
        requestBuilder.tag(EverHubNoteAggregationActivity.class);
        requestBuilder.execute(new HttpCallback2() {
            @Override
            public void onFailure(int code, String errorMessage) {
                loading = false;
                refreshLayout.setRefreshing(false);
                // Only a failed first page swaps the list for the error view; a failed later page
                // keeps the notes already shown.
                if (TextUtils.isEmpty(lastNoteGuid)) {
                    recyclerView.setVisibility(View.GONE);
                    errorGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int code, String msg) {

                Gson gson = new Gson();
                NoteAggregationModel model;
                try {
                    // For a non-primitive class Primitives.wrap returns the class itself, so this
                    // is a checked cast of the parsed model.
                    model = Primitives.wrap(NoteAggregationModel.class).cast(gson.fromJson(msg, (Type) NoteAggregationModel.class));
                } catch (JsonParseException e) {
                    // A body that is not the page's JSON, such as an error page, fails as the request does.
                    onFailure(code, msg);
                    return;
                }
                // A null model, or a page with no notes, changes nothing except stopping the
                // spinner and clearing loading below.
                if (null != model) {
                    List<NoteFeedsItem> feedsList = model.categoryNoteSnapshotReply;
                    if (null != feedsList && !feedsList.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        errorGroup.setVisibility(View.GONE);
                        if (!StringUtils.isEmpty(model.categoryName) && !model.categoryName.equals(titleView.getText().toString().trim())) {
                            titleView.setText(model.categoryName);
                        }
                        // On the last page the scroll listener is detached; the next loadNotes
                        // call re-attaches it.
                        if (!model.hasMoreNote) {
                            recyclerView.removeOnScrollListener(onScrollListener);
                        }
                        adapter.setBottomDescVisible(model.hasMoreNote);

                        // An empty cursor means this response is the first page, so it replaces
                        // the adapter's model; later pages are appended.
                        if (StringUtils.isEmpty(lastNoteGuid)) {
                            adapter.setAggregationModel(model);
                        } else {
                            adapter.appendNotes(model);
                        }

                        // The cursor moves to the last note's guid; if that item is null the old
                        // cursor is kept.
                        if (model.categoryNoteSnapshotReply.size() - 1 >= 0
                                && model.categoryNoteSnapshotReply.get(model.categoryNoteSnapshotReply.size() - 1) != null) {
                            lastNoteGuid = ((NoteFeedsItem) model.categoryNoteSnapshotReply.get(model.categoryNoteSnapshotReply.size() - 1)).noteGuid;
                        }
                    }
                }
                // Spinner and flag are cleared on every path that reaches here, including null or
                // empty responses.
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row so item views are laid out again for the new configuration.
        adapter.notifyDataSetChanged();
    }

    /**
     * 收到note count变更的event，就发给Adapter
     */
    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        if (null != adapter) {
            adapter.updateNoteCount(event);
        }
    }

}
