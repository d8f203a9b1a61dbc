/*
 * Shows keyword search results for blog notes in a paged list, asking the account's service URL
 * for five results at a time. onCreateView builds the views, adapter and scroll listener, then
 * calls refreshSearch. refreshSearch resets the lastId/lastScore cursor and calls
 * loadSearchResults. Each successful reply moves the cursor to its last item, and the scroll
 * listener asks for the next page when the final row is completely visible. The loading flag
 * allows one request in flight at a time, the listener is dropped once the server reports no more
 * results, and saved-count events from BadgeNotifier reach the adapter between onCreate and
 * onDestroy.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.util.Global2;
import com.google.gson.Gson;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubSearchResultModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultAdapter;
import com.obnevio.discoveryinxiang.util.SearchHistory;
import com.obnevio.oldEverTask.R;
import com.obnevio.rxbus.RxBusSubscribe;

import eventbus.BadgeNotifier;
import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;

import java.util.HashMap;

public class EverHubNoteSearchResultFragment extends BaseFragment {
    /**
     * Together with lastScore, this is the paging cursor sent to the server: 0 and "0" ask for the
     * first page, and otherwise they hold the id and score of the last result received.
     */
    private int lastId = 0;
    private String lastScore = "0";
    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    private EverhubSearchResultAdapter adapter;
    /**
     * True while a request is in flight; it is set before enqueueing and cleared in both
     * callbacks, so scroll events that arrive meanwhile are ignored.
     */
    private boolean loading = false;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Requests the page after the current cursor; the host must be an EverHubNoteSearchActivity,
     * since it is cast to that type for the query text and search field, and the cast throws
     * otherwise.
     */
    private void loadSearchResults() {
        if (loading) {
            return;
        }
        loading = true;
        // re-attach so the listener is registered exactly once
        recyclerView.removeOnScrollListener(scrollListener);
        // Re-adding matters after a new search, because onSuccess removes the listener when
        // hasMore is false and the new result set must be able to page again.
        recyclerView.addOnScrollListener(scrollListener);
        String serverUrl = Global2.accountManager().getAccount().getInfo().getServiceUrl();

        String url = serverUrl + "/third/discovery/client/restful/public/search/blog-notes";
        HttpRequest2 httpOptions = HttpClient.getInstance().newRequest();
        httpOptions.setUrl(url);
        httpOptions.addHeader("with-clipper", "true");
        httpOptions.addParam("keyword", ((EverHubNoteSearchActivity) getHostActivity()).getQueryText());
        httpOptions.addParam("lastId", String.valueOf(lastId));
        httpOptions.addParam("lastScore", lastScore);
        // Five results per page; lastId and lastScore from the previous reply select where the
        // next page starts.
        httpOptions.addParam("pageSize", "5");
        httpOptions.addParam("searchTime", String.valueOf(System.currentTimeMillis()));

        // Highlight settings: titles get one fragment of size 60, content gets up to three
        // fragments of size 20, and matches are wrapped in the given pre and post tags.
        httpOptions.addParam("highlightTitleConfig.numOfFragments", "1");
        httpOptions.addParam("highlightTitleConfig.fragmentSize", "60");
        httpOptions.addParam("highlightTitleConfig.preTags", "<font color='%230FB588'>");
        httpOptions.addParam("highlightTitleConfig.postTags", "</font>");

        httpOptions.addParam("highlightContentConfig.numOfFragments", "3");
        httpOptions.addParam("highlightContentConfig.fragmentSize", "20");
        httpOptions.addParam("highlightContentConfig.preTags", "<font color='%230FB588'>");
        httpOptions.addParam("highlightContentConfig.postTags", "</font>");
        httpOptions.setTag(EverHubNoteSearchActivity.class);
        httpOptions.enqueue(new HttpCallback2() {

            @Override
            public void onFailure(int statusCode, String response) {
                // Clearing the guard lets a later scroll or refresh try again.
                loading = false;
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                EverhubSearchResultModel result = new Gson().fromJson(response, EverhubSearchResultModel.class);
                loading = false;
                ((EverHubNoteSearchActivity) getHostActivity()).searchEditText.clearFocus();
                progressBar.setVisibility(View.GONE);
                // A null model, a null list and an empty list all show the empty view instead of
                // the list.
                if (result == null || result.hitQuateLin == null || result.hitQuateLin.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    // lastId here is still the cursor this request was sent with (0 on the first
                    // page), because it is only advanced further below.
                    adapter.updateResults(result.hitQuateLin, result.hasMore, lastId);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // With no more results, reaching the end must stop triggering requests;
                    // loadSearchResults adds the listener back on the next search.
                    if (!result.hasMore) {
                        recyclerView.removeOnScrollListener(scrollListener);
                    }
                    int lastIndex = result.hitQuateLin.size() - 1;
                    if (lastIndex >= 0) {
                        // Moves the cursor to the last result of this page: if the page ends with
                        // id 42 and score 3.5, the next request sends lastId=42 and lastScore=3.5.
                        lastId = result.hitQuateLin.get(result.hitQuateLin.size() - 1).id;
                        lastScore = "" + result.hitQuateLin.get(result.hitQuateLin.size() - 1).score;
                    }
                }
            }

        });
    }


    /**
     * Starts a new search for the host's current query text by resetting the cursor to the first
     * page and recording the query in SearchHistory. The spinner appears only when the adapter
     * holds no results yet, so results already on screen stay visible during a refresh.
     */
    public void refreshSearch() {
        if (adapter != null && adapter.getSearchResults().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        lastId = 0;
        lastScore = "0";
        SearchHistory.addSearchHistory(getHostActivity(), ((EverHubNoteSearchActivity) getHostActivity()).getQueryText());
        loadSearchResults();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and removal in onDestroy, so refreshSavedCounts can be called
        // before the views and adapter exist.
        BadgeNotifier.getInstance().register(this);
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        if (adapter != null) {
            adapter.updateNoteCount(event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three views start hidden, and refreshSearch and the request callbacks decide which
        // one to show.
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_preview_search_result, container, false);
        progressBar = rootView.findViewById(R.id.circle_progress);
        progressBar.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.tv_empty_result);
        emptyView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Anonymous subclass that logs a show_note tracking event each time a result row is
        // attached.
        adapter = new EverhubSearchResultAdapter() {
            @Override
            public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                // Posted so the work runs after the current layout pass, when the holder's adapter
                // position is set.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The holder's adapter position minus one is used both as the position
                        // whose view type must be 0 and as the index into getSearchResults(), so a
                        // holder at position 3 reports result 2; positions of 0 or less are
                        // skipped.
                        if (holder.getAdapterPosition() - 1 >= 0 && getItemViewType(holder.getAdapterPosition() - 1) == 0) {
                            NoteFeedsItem item = adapter.getSearchResults().get(holder.getAdapterPosition() - 1);
                            if (item != null) {
                                HashMap<String, String> map = new HashMap<>();
                                // WeChat clipper notes get two extra fields in the event.
                                if (item.isWechatClipperType()) {
                                    map.put("articletype", "clipper");
                                    map.put("articlefrom", "weixin");
                                }
                                map.put("note_id", item.noteGuid);
                                map.put("user_id", "" + Global2.accountManager().getAccount().getInfo().getUserId());
                                Tracker2.trackEventWithExtras("discover", "search_page", "show_note", null, map);
                            }
                        }
                    }
                });
            }
        };
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when the scroll state changes while the last adapter row is
                // completely visible; onScrolled adds nothing beyond the default behaviour.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadSearchResults();
                }
            }
        };
        // It is added here and again in loadSearchResults, which removes it first, so it is never
        // registered twice.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        // Runs the first search as soon as the views exist.
        refreshSearch();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BadgeNotifier.getInstance().unregister(this);
    }
}
