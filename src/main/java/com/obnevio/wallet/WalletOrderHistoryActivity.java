/*
 * Lists the user's wallet orders page by page. start passes an already loaded first page through
 * the intent, and onCreate shows it. loadOrders then POSTs for the next page of ten and appends
 * each reply to a WalletItemAdapter. A scroll listener asks for more whenever the last row becomes
 * visible. The loading and noMoreData flags allow at most one request at a time and stop requests
 * after an empty page.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.http.UserAgentInterceptor;

import display.DisplayUtils;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppServices;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;

import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import httpcallback.HttpCallback2;

public class WalletOrderHistoryActivity extends EvernoteFragmentActivity {
    private RecyclerView orderList;
    private WalletItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Number of the next page to request: 1 when no first page arrived, 2 after one did.
     */
    private int pageNumber = 1;
    /**
     * True from the start of a request until its success or failure callback runs.
     */
    private boolean loading;
    private boolean noMoreData;
    private int itemSpacing;

    /**
     * firstPageData is shown right away; later pages are fetched with pageNumber starting at 2.
     */
    public static void start(Context context, ListOrdersReply firstPageData) {
        Intent intent = new Intent(context, WalletOrderHistoryActivity.class);
        Bundle bundle = new Bundle();
        // The outer and inner keys match the ones onCreate reads.
        bundle.putParcelable("FIRST_PAGE_ORDER_DATA", firstPageData);
        intent.putExtra("BUNDLE_KEY", bundle);
        context.startActivity(intent);
        Tracker2.trackEvent(
                "wallet",
                "all_records",
                "click",
                null
        );
    }

    private void loadOrders() {
        if (loading || noMoreData) {
            return;
        }

        loading = true;
        // If the account lookup throws, the error is logged and the request still goes out with an
        // empty token.
        String authToken = "";
        try {
            authToken = AppServices.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception exception) {
            LOGGER.error("Got Exception in doPost while building request", exception);
        }
        ListOrdersRequest request = new ListOrdersRequest();
        request.commonParams.pageNumber = this.pageNumber;
        request.commonParams.pageSize = 10;
        HttpRequest2 httpRequest2 = HttpClient.getInstance().post().addHeader("auth-token", authToken);
        httpRequest2.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        httpRequest2.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/list");
        httpRequest2.setUseRawBody(true);
        httpRequest2.setRawBody(new Gson().toJson(request, ListOrdersRequest.class));
        httpRequest2.execute(new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, String message) {
                // pageNumber is left unchanged, so the next scroll to the bottom asks for the same
                // page again.
                loading = false;
            }

            @Override
            public void onSuccess(int statusCode, String responseObject) {
                loading = false;
                Object localObject = new Gson().fromJson(responseObject, ListOrdersReply.class);
                // Primitives.wrap returns ListOrdersReply unchanged because it is not a primitive
                // type, so this is a plain checked cast.
                ListOrdersReply listOrdersReply = (ListOrdersReply) Primitives.wrap(ListOrdersReply.class).cast(localObject);
                noMoreData = (listOrdersReply.orders == null) || listOrdersReply.orders.isEmpty();

                // The count is taken before addItems so the inserted range starts where the old
                // rows ended. Example: with 10 rows and a page of 10 orders, rows 10 to 19 are
                // announced and pageNumber goes from 2 to 3.
                int oldCount = adapter.getItemCount();
                int appendCount = listOrdersReply.orders == null ? 0 : listOrdersReply.orders.size();
                adapter.addItems(listOrdersReply.orders, 1);
                adapter.notifyItemRangeInserted(oldCount, appendCount);
                // An empty page still advances the number, but noMoreData now blocks further
                // requests.
                pageNumber++;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderList = findViewById(R.id.order_history_rv);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        orderList.setLayoutManager(layoutManager);

        adapter = new WalletItemAdapter();
        orderList.setAdapter(adapter);
        itemSpacing = DisplayUtils.dpToPx(this, 6);

        orderList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each row gets 6dp above and below and 12dp on the left and right.
                outRect.top = itemSpacing;
                outRect.bottom = itemSpacing;
                outRect.left = itemSpacing * 2;
                outRect.right = itemSpacing * 2;
            }
        });

        // Both extra rows are turned off before any addItems call. Each page then adds exactly as
        // many rows as it has orders, which keeps the counts passed to notifyItemRangeInserted
        // correct.
        adapter.setShowViewAll(false);
        adapter.setShowHeader(false);

        ListOrdersReply orderData = getIntent().getBundleExtra("BUNDLE_KEY").getParcelable("FIRST_PAGE_ORDER_DATA");

        if (orderData != null) {
            adapter.addItems(orderData.orders, 1);
            adapter.notifyDataSetChanged();
            // The page carried by the intent counts as page 1.
            pageNumber = 2;
        }

        orderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (noMoreData) {
                    return;
                }
                int visiblePos = layoutManager.findLastVisibleItemPosition();
                // Fires on every scroll event while the last row is visible; loadOrders drops the
                // calls made while a request is in flight.
                if (visiblePos == adapter.getItemCount() - 1) {
                    loadOrders();
                }
            }
        });

        // Requests the page after the one that came in through the intent, or pageNumber 1 if
        // none did.
        loadOrders();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_order_history;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }


}
