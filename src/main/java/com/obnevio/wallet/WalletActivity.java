/*
 * Shows the wallet home screen: the balance, a list of recent orders, and entry points to
 * recharge, security settings, tips and the full order history. The balance starts from
 * WalletManager's cached text and then follows its BalanceListener callbacks, registered in
 * onCreate and removed in onDestroy. loadOrders posts a request for a first page of ten orders; on
 * success it stores the reply for the history footer, sets the empty state, decides from
 * scrollOffset whether a view-all row or the footer appears, replaces the list decoration and adds
 * the orders to the adapter. A recharge is started with request code 1, and a successful result
 * reloads the orders and may prompt the user to set up account security.
 */
package com.obnevio.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import display.DisplayUtils;

import com.evernote.client.BootstrapManager;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.Global2;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import app.http.UserAgentInterceptor;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import httpcallback.HttpCallback2;

/**
 * Acts as the click listener for its own buttons and as a balance listener, so both roles share
 * this activity's views and the lifetime of its registration.
 */
public class WalletActivity extends EvernoteFragmentActivity implements View.OnClickListener, WalletManager.BalanceListener {

    RecyclerView orderList;
    private WalletItemAdapter adapter;
    private TextView balanceText;
    private WalletManager walletService;
    private Group emptyStateGroup;
    private int firstItemMargin;
    private int itemSpacing;
    private Group netErrorGroup;
    /**
     * Last order reply received; the history footer passes it on when tapped.
     */
    ListOrdersReply listReply;
    private View footerView;
    private TextView entranceText;
    private RecyclerView.ItemDecoration orderDecoration;

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onBalanceChanged(final String text, final String iTunesBalanceText) {
        // Only the first text is shown; the second balance argument is ignored.
        balanceText.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one used when launching recharge from onClick, so only a
        // completed recharge refreshes the list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            adapter.clear();
            loadOrders();
            // 根据安全设置的状态判断是否需要提示用户开启账户安全设置
            if (WalletManager.Holder.INSTANCE.needsSetup()) {
                new ENAlertDialogBuilder(this)
                        .setTitle(R.string.safety_security_alert)
                        .setMessage(R.string.safety_security_content)
                        .setPositiveButton(R.string.safety_security_go_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(WalletActivity.this, WalletSecuritySettingActivity.class));
                                Tracker2.trackEvent("wallet", "security_set", "click", null);
                                Tracker2.trackEvent("recharge", "after_recharge", "click", null);
                            }
                        })
                        .setNegativeButton(R.string.safety_security_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                // Tracks that the prompt was shown; the go-now button tracks two further click
                // events.
                Tracker2.trackEvent("recharge", "after_recharge", "show", null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        walletService.removeBalanceListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        walletService = WalletManager.Holder.INSTANCE;
        walletService.addBalanceListener(this);
        // Converted to pixels once here and read later by the decoration built in loadOrders.
        firstItemMargin = (int) DisplayUtils.dp2px(WalletActivity.this, 10);
        itemSpacing = (int) DisplayUtils.dp2px(WalletActivity.this, 6);
        emptyStateGroup = findViewById(R.id.empty_state);
        netErrorGroup = findViewById(R.id.net_error_group);
        balanceText = findViewById(R.id.balance);
        balanceText.setText(WalletManager.Holder.INSTANCE.getNonITunesBalanceText());
        findViewById(R.id.wallet_recharge_btn).setOnClickListener(this);
        findViewById(R.id.wallet_security_settings).setOnClickListener(this);
        findViewById(R.id.wallet_security_settings).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.faq).setOnClickListener(this);
        footerView = findViewById(R.id.footer_view);
        footerView.setOnClickListener(this);
        // The footer starts disabled and grey, and only a successful load enables it, so the
        // history screen cannot open before listReply is set.
        footerView.setEnabled(false);
        entranceText = findViewById(R.id.entrance_txt);
        entranceText.setTextColor(Color.GRAY);
        orderList = findViewById(R.id.order_list);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WalletItemAdapter();
        orderList.setAdapter(adapter);
        orderList.getViewTreeObserver().addOnPreDrawListener(new WalletPreDrawListener(this));
        adapter.setListener(new WalletItemListener(this));
    }

    /**
     * Scroll position compared in the success callback against the height of the order rows; it is
     * 0 until assigned.
     */
    int scrollOffset;

    final void loadOrders() {
        String authenticationToken = "";
        try {
            authenticationToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        ListOrdersRequest orderRequest = new ListOrdersRequest();
        // Asks the server for a page of ten orders.
        orderRequest.commonParams.pageSize = 10;

        HttpRequest2 request = HttpClient.getInstance().post().addHeader("auth-token", authenticationToken);
        request.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());

        request.setUrl(this.getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/list");

        request.setUseRawBody(true);
        final Gson gson = new Gson();
        String json = gson.toJson(orderRequest, ListOrdersRequest.class);

        request.setRawBody(json);
        request.execute(new HttpCallback2() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                betterRemoveDialog(828);
                footerView.setEnabled(false);
                entranceText.setTextColor(Color.GRAY);
                // On failure the header stays, the view-all row is hidden, and the network-error
                // group shows together with a disabled, grey footer.
                adapter.setShowHeader(true);
                adapter.setShowViewAll(false);
                adapter.notifyDataSetChanged();
                netErrorGroup.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int responseCode, String data) {
                betterRemoveDialog(828);
                footerView.setEnabled(true);
                entranceText.setTextColor(getResources().getColor(R.color.yxcommon_day_ff00b548));
                Gson gson = new Gson();
                Object reply = gson.fromJson(data, ListOrdersReply.class);
                listReply = Primitives.wrap(ListOrdersReply.class).cast(reply);
                // A null orders list leaves the empty-state group as it was and counts as no orders.
                if (listReply.orders != null) {
                    emptyStateGroup.setVisibility(listReply.orders.isEmpty() ? View.VISIBLE : View.GONE);
                }
                int orderCount = listReply.orders != null ? listReply.orders.size() : 0;
                // View-all shows while scrollOffset is below 30dp plus 78dp per order: at density
                // 1 with 3 orders the limit is 30 + 234 = 264, so an offset of 0 shows the
                // view-all row and hides the footer, while 300 would show the footer instead.
                boolean showViewAll = scrollOffset < DisplayUtils.dp2px(WalletActivity.this, 30) + DisplayUtils.dp2px(WalletActivity.this, 78) * orderCount;
                // Captured by the decoration below, which reads it each time offsets are measured.
                boolean finalShowViewAll = showViewAll;
                // Each successful load replaces the decoration added by the previous load.
                if (orderDecoration != null) {
                    orderList.removeItemDecoration(orderDecoration);
                }
                orderDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int position = parent.getChildAdapterPosition(view);
                        // The first row gets the larger top margin and only normal spacing below,
                        // with no side insets.
                        if (position == 0) {
                            outRect.top = firstItemMargin;
                            outRect.bottom = itemSpacing;
                        } else if (position == parent.getAdapter().getItemCount() - 1) {
                            if (!finalShowViewAll) {
                                outRect.top = itemSpacing;
                                outRect.bottom = itemSpacing;
                                outRect.left = outRect.right = itemSpacing * 2;
                            }
                        } else {
                            // Middle rows get 6dp above and below and 12dp on each side, using the
                            // pixel values computed in onCreate.
                            outRect.top = itemSpacing;
                            outRect.bottom = itemSpacing;
                            outRect.left = outRect.right = itemSpacing * 2;
                        }
                    }
                };
                orderList.addItemDecoration(orderDecoration);
                // Footer and view-all row are mutually exclusive: exactly one of them appears
                // after each successful load.
                footerView.setVisibility(showViewAll ? View.GONE : View.VISIBLE);
                adapter.setShowHeader(true);
                adapter.setShowViewAll(showViewAll);
                adapter.addItems(listReply.orders, 1);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.footer_view:
                // Hands the most recent reply to the history screen, which is reachable only after
                // a successful load.
                WalletOrderHistoryActivity.start(this, listReply);
                break;
            case R.id.wallet_recharge_btn:
                // Launches recharge with request code 1, which onActivityResult checks to reload
                // orders.
                WalletRechargeActivity.launch(this, 1);
                break;
            case R.id.wallet_security_settings:
                startActivity(new Intent(WalletActivity.this, WalletSecuritySettingActivity.class));
                Tracker2.trackEvent("wallet", "security_set", "click", null);
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.faq:
                // Which of two tips pages opens depends on whether the bootstrap file is absent.
                startActivity(WebActivity.createUrlIntent(this,
                        Uri.parse(BootstrapManager.isBootstrapFileAbsent() ? "https://static.app.notes.example/pay/wallet/tips"
                                : "https://static.stage-10.notes.example/pay/wallet/tips")));
                break;
        }
    }
}
