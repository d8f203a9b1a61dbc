/*
 * Shows two swipeable pages, purchased duration packets and trade history, each a RecyclerView
 * built in code and placed in a ViewPager through a minimal PagerAdapter. Each list fetches pages
 * of 20 with a JSON POST, appends the results and sends the reply's pageToken with the next
 * request. Scrolling to a list's last item asks for its next page. Per-list loading and end flags
 * stop overlapping requests and stop paging after an empty page or a null token. Header clicks and
 * page changes move the indicator, recolor the tab titles and set the shared empty-state group
 * from the selected list's item count.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import display.DisplayUtils;

import app.http.UserAgentInterceptor;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppServices;
import com.google.gson.Gson;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.reply.model.RequestType;
import com.obnevio.wallet.request.transcirption.PurchasedDurationPacketListReply;
import com.obnevio.wallet.request.transcirption.TradeListReply;
import com.obnevio.wallet.request.transcirption.TransListRequest;

import java.util.ArrayList;
import java.util.List;

import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import httpcallback.HttpCallback2;

/**
 * 转写流水列表
 */
public class TranscriptionHistoryActivity extends EvernoteFragmentActivity implements ViewPager.OnPageChangeListener {
    public static final int ZERO = 0;

    private TextView durationTab;
    private TextView historyTab;
    private View indicator;
    private Group emptyStateGroup;

    private LinearLayoutManager durationLayoutManager;
    private WalletItemAdapter durationAdapter;
    private RecyclerView durationList;

    private LinearLayoutManager historyLayoutManager;
    private WalletItemAdapter historyAdapter;
    private RecyclerView historyList;

    private ViewPager viewPager;
    private ViewListPagerAdapter pagerAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.transcription_history;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * 12 dp in pixels, used by the item decoration above the first row and below every row.
     */
    private int itemSpacing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemSpacing = DisplayUtils.dpToPx(this, 12);

        // The lists are created in code rather than inflated, so they exist only inside the pager.
        durationList = new RecyclerView(this);
        durationList.setBackgroundColor(getResources().getColor(R.color.yxcommon_day_fffcfcfc));
        historyList = new RecyclerView(this);
        historyList.setBackgroundColor(getResources().getColor(R.color.yxcommon_day_fffcfcfc));

        durationLayoutManager = new LinearLayoutManager(this);
        historyLayoutManager = new LinearLayoutManager(this);

        indicator = findViewById(R.id.indicator);
        emptyStateGroup = findViewById(R.id.empty_state_group);

        // A single decoration instance serves both lists. It holds no state of its own and reads
        // itemSpacing from the activity.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerSpacingItemDecoration();

        durationList.addItemDecoration(itemDecoration);
        historyList.addItemDecoration(itemDecoration);

        durationAdapter = new WalletItemAdapter();
        historyAdapter = new WalletItemAdapter();
        durationList.setAdapter(durationAdapter);
        durationList.setLayoutManager(durationLayoutManager);
        historyList.setAdapter(historyAdapter);
        historyList.setLayoutManager(historyLayoutManager);

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new ViewListPagerAdapter();
        // The order added fixes the page indexes: 0 is durations and 1 is history. The tab clicks,
        // onPageSelected and the getCurrentItem checks in the loaders all rely on this.
        pagerAdapter.views.add(durationList);
        pagerAdapter.views.add(historyList);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(this);

        durationTab = findViewById(R.id.transcription_dur);
        durationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        historyTab = findViewById(R.id.transcription_history);
        historyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        durationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires whenever the last item is visible. Repeated scroll events while a request
                // is in flight return early from loadDurationPackets.
                if (!durationEnd && durationLayoutManager.findLastVisibleItemPosition() ==
                        durationAdapter.getItemCount() - 1) {
                    loadDurationPackets();
                }
            }
        });
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!historyEnd && historyLayoutManager.findLastVisibleItemPosition() ==
                        historyAdapter.getItemCount() - 1) {
                    loadTradeHistory();
                }
            }
        });
        // Both lists load their first page at once, whichever tab is showing.
        loadDurationPackets();
        loadTradeHistory();
        Tracker2.trackEvent("transcriptions_details",
                "page", "show", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that onCreate added.
        viewPager.removeOnPageChangeListener(this);
    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem adds the view itself to the container
     * and returns it as the page key, which is why isViewFromObject compares by identity.
     */
    private static class ViewListPagerAdapter extends PagerAdapter {
        List<View> views = new ArrayList<>();

        @Override
        public int getCount() {
            return views.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

    }

    private class RecyclerSpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first row gets spacing above and below, and every other row only below, so every
            // gap between rows, and the gap at the top, equals itemSpacing.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = itemSpacing;
                outRect.bottom = itemSpacing;
            } else {
                outRect.bottom = itemSpacing;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as the history page.
        if (position == 0) {
            showDurationTab();
        } else {
            showHistoryTab();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void showDurationTab() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                indicator.getLayoutParams();
        // A bias of 0 places the indicator at the left end of its constraints, under the duration
        // tab.
        layoutParams.horizontalBias = 0f;
        indicator.setLayoutParams(layoutParams);
        durationTab.setTextColor(Color.parseColor("#00B548"));
        historyTab.setTextColor(Color.parseColor("#97A0B1"));
        // The empty state reflects this list's count at the moment of switching, and the loaders
        // update it again when a page arrives.
        if (durationAdapter.getItemCount() == 0) {
            emptyStateGroup.setVisibility(View.VISIBLE);
        } else {
            emptyStateGroup.setVisibility(View.GONE);
        }
        // Recorded on every selection, whether from a tap or a swipe.
        Tracker2.trackEvent("transcriptions_details", "quota", "click",
                null);
    }

    private void showHistoryTab() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                indicator.getLayoutParams();
        // ConstraintLayout bias is meant for 0..1; 1 pushes the indicator fully to the right
        // edge.
        layoutParams.horizontalBias = 1f;
        indicator.setLayoutParams(layoutParams);

        durationTab.setTextColor(Color.parseColor("#97A0B1"));
        historyTab.setTextColor(Color.parseColor("#00B548"));
        if (historyAdapter.getItemCount() == 0) {
            emptyStateGroup.setVisibility(View.VISIBLE);
        } else {
            emptyStateGroup.setVisibility(View.GONE);
        }
        Tracker2.trackEvent("transcriptions_details",
                "history", "click", null);
    }

    /**
     * Paging state for the duration list: a null token requests the first page, loading blocks a
     * second request while one is pending, and end stops scroll-triggered loads.
     */
    private String durationPageToken;
    private boolean durationLoading;
    private boolean durationEnd;

    private void loadDurationPackets() {
        if (durationLoading) {
            return;
        }
        durationLoading = true;
        // If the token lookup throws, the request is still sent, with an empty auth header.
        String authToken = "";
        try {
            authToken = AppServices.accountManager().getAccount().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        TransListRequest listRequest = new TransListRequest();
        listRequest.pageSize = 20;
        // The request type is sent as the enum constant's ordinal.
        listRequest.requestType = RequestType.YX_CLIENT.ordinal();
        listRequest.pageToken = durationPageToken;

        HttpRequest2 request = HttpClient.getInstance().post().addHeader("auth", authToken);
        request.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        // Resolves to the account's service URL followed by
        // /third/voice/api/voice/purchasedDurationPacketList.
        request.url(getAccount().getAccountInfo().getServiceUrl() +
                "/third/voice/api" +
                "/voice/" +
                "" +
                "purchasedDurationPacketList");
        request.setUseRawBody(true);

        request.setRawBody(new Gson().toJson(listRequest, TransListRequest.class));
        request.execute(new HttpCallback2() {
            @Override
            public void onSuccess(int code, String response) {
                // Gson returns null for a null or empty response body, which falls into the else
                // branch and only clears the loading flag.
                final PurchasedDurationPacketListReply baseBean = new Gson().fromJson(response,
                        PurchasedDurationPacketListReply.class);
                if (baseBean != null && baseBean.data != null) {
                    // An empty page marks the list as ended. A non-empty page is appended and the
                    // whole adapter refreshed.
                    if (baseBean.data.isEmpty()) {
                        durationEnd = true;
                    } else {
                        durationAdapter.addItems(baseBean.data,
                                2);
                        durationAdapter.notifyDataSetChanged();
                    }
                    // Written only while this tab is showing, so the empty state reflects the
                    // visible list.
                    if (viewPager.getCurrentItem() == 0) {
                        emptyStateGroup.setVisibility(durationAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                    // A null token in the reply ends paging, as an empty page does.
                    durationPageToken = baseBean.pageToken;
                    if (durationPageToken == null) {
                        durationEnd = true;
                    }
                    // Clearing the flag only after the token is stored makes the next load use the
                    // new token. Every outcome, including failure, clears it, so a failed page is
                    // retried on the next scroll to the end.
                    durationLoading = false;
                } else {
                    durationLoading = false;
                }
            }

            @Override
            public void onFailure(int code, String response) {
                durationLoading = false;
            }
        });
    }

    /**
     * Paging state for the history list, used the same way as the duration fields.
     */
    private String historyPageToken;
    private boolean historyLoading;
    private boolean historyEnd;

    private void loadTradeHistory() {
        if (historyLoading) {
            return;
        }
        historyLoading = true;
        String authToken = "";
        try {
            authToken = AppServices.accountManager().getAccount().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        TransListRequest listRequest = new TransListRequest();
        listRequest.pageSize = 20;
        listRequest.requestType = RequestType.YX_CLIENT.ordinal();
        listRequest.pageToken = historyPageToken;

        HttpRequest2 request = HttpClient.getInstance().post().addHeader("auth", authToken);
        request.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        // Resolves to the account's service URL followed by /third/voice/api/voice/tradeList.
        request.url(getAccount().getAccountInfo().getServiceUrl() +
                "/third/voice/api" +
                "/voice/" +
                "" +
                "tradeList");

        request.setUseRawBody(true);

        request.setRawBody(new Gson().toJson(listRequest, TransListRequest.class));
        request.execute(new HttpCallback2() {
            @Override
            public void onSuccess(int code, String response) {
                final TradeListReply baseBean = new Gson().fromJson(response, TradeListReply.class);
                if (baseBean != null && baseBean.data != null) {
                    if (baseBean.data.isEmpty()) {
                        historyEnd = true;
                    } else {
                        // Appends this page to the items already shown. An empty page instead sets
                        // historyEnd above.
                        historyAdapter.addItems(baseBean.data,
                                3);
                        historyAdapter.notifyDataSetChanged();
                    }
                    // The empty state belongs to whichever page is showing, so it is updated only
                    // while history, index 1, is selected.
                    if (viewPager.getCurrentItem() == 1) {
                        emptyStateGroup.setVisibility(historyAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                    // Same token handling as the duration list: a null token ends paging.
                    historyPageToken = baseBean.pageToken;
                    if (historyPageToken == null) {
                        historyEnd = true;
                    }
                    historyLoading = false;
                } else {
                    historyLoading = false;
                }
            }

            @Override
            public void onFailure(int code, String response) {
                // Clearing the flag lets the next scroll to the end retry the same page token.
                historyLoading = false;
            }
        });
    }

}
