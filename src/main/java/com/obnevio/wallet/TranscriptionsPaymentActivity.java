/*
 * Shows the purchasable transcription-time packets from the server as a two-column grid, lets the
 * user pick one, and opens the payment screen with the chosen packet. onCreate wires the views and
 * margins, then calls fetchDurationPackets. That method posts an empty RequestParams body; on
 * success the reply's list goes to populateItems, which builds the cells, marks the flagged packet
 * and sets selectedPacket and the purchase label, while on failure the error group replaces the
 * content. The selection fields are package-visible so the per-cell click listener can reach them.
 * The remaining-credit text follows WalletManager's available-time listener, registered in
 * onCreate and removed in onDestroy.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import display.DisplayUtils;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.Global2;
import com.evernote.util.TextHighlightUtil;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import app.http.UserAgentInterceptor;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.DurationPacketListReply;
import com.obnevio.wallet.request.reply.model.DurationPacket;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import httpcallback.HttpCallback2;

import java.text.DecimalFormat;
import java.util.List;

public class TranscriptionsPaymentActivity extends EvernoteFragmentActivity implements WalletManager.AvailableTimeListener {

    private GridLayout itemGrid;
    private TextView creditText;
    Button purchaseButton;

    private int itemMargin;
    private final DecimalFormat priceFormat = new DecimalFormat("#.##");
    private Group errorGroup;
    private Group contentGroup;


    @Override
    protected int getLayoutId() {
        return R.layout.transcriptions_payment;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void setStatusBarColor() {
        // 保持状态栏颜色不变
    }

    private void fetchDurationPackets() {
        betterShowDialog(828);

        // If reading the account's token throws, the error is only logged and the request is still
        // sent with this initial value in the header.
        String authenticationToken = "";
        try {
            authenticationToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        HttpRequest2 request = HttpClient.getInstance().post().addHeader("auth", authenticationToken);
        request.addHeader("User-Agent", UserAgentInterceptor.defaultUserAgent());
        // The endpoint is appended to the service URL of this activity's own account, not to the
        // one the token was read from.
        request.setUrl(this.getAccount().getInfo().getServiceUrl() + "/third/voice/api/voice/durationPacketList");
        request.setUseRawBody(true);
        Gson gson = new Gson();
        String json = gson.toJson(new RequestParams(), RequestParams.class);
        request.setRawBody(json);
        request.execute(new HttpCallback2() {

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                TranscriptionsPaymentActivity.this.betterRemoveDialog(828);
                errorGroup.setVisibility(View.VISIBLE);
                contentGroup.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int responseCode, String data) {
                TranscriptionsPaymentActivity.this.betterRemoveDialog(828);
                // The purchase button is enabled only once a packet list has arrived; the failure
                // path leaves it as it was.
                purchaseButton.setEnabled(true);
                Gson gson = new Gson();
                Object response = gson.fromJson(data, DurationPacketListReply.class);
                // Primitives.wrap returns a non-primitive class unchanged, so this is a plain
                // checked cast of the parsed reply before its data list is handed on.
                populateItems(Primitives.wrap(DurationPacketListReply.class).cast(response).data);
            }
        });
    }

    /**
     * Index of the packet flagged as selected; it stays at its default 0 when no packet carries
     * the flag.
     */
    int selectedIndex;
    DurationPacket selectedPacket;

    private void populateItems(List<DurationPacket> packets) {
        if (packets == null) return;
        // Rounds the packet count up to an even number of cells, capped at six: 3 packets give
        // ceil(1.5)=2, so 4 cells in 2 rows; 7 packets give 8, cut to 6, so only the first six are
        // shown.
        int count = Math.min((int)(2.0 * Math.ceil(packets.size() * 1f / 2f)), 6);
        int rows = count/2;
        // A full grid of six cells keeps the layout's own height; smaller grids get 100dp per row,
        // so 4 cells give 200dp and an empty list gives height 0.
        if (count != 6) {
            // 未达到最大数量时，按行数设置高度
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) itemGrid.getLayoutParams();
            layoutParams.height = DisplayUtils.dp2px(this, 100) * rows;
            itemGrid.setLayoutParams(layoutParams);
        }
        itemGrid.setRowCount(rows);
        for (int i = 0; i < count; i++) {
            // With an odd packet count the last cell gets a weighted Space, so the lone item stays
            // half-width instead of stretching across both columns.
            if (packets.size() <= i) {
                GridLayout.LayoutParams spaceLp = new GridLayout.LayoutParams();
                spaceLp.width = 0;
                spaceLp.height = 0;
                spaceLp.columnSpec = GridLayout.spec(i % 2, 1f);
                spaceLp.rowSpec = GridLayout.spec(i / 2, 1f);
                itemGrid.addView(new Space(this), spaceLp);
                continue;
            }
            DurationPacket packet = packets.get(i);
            View item = View.inflate(this, R.layout.transcrption_product_item, null);
            TextView dur = item.findViewById(R.id.dur);
            TextView unit = item.findViewById(R.id.dur_unit);
            TextView realPrice = item.findViewById(R.id.real_price);
            TextView originalPrice = item.findViewById(R.id.original_price);
            ImageView itemSelectedIcon = item.findViewById(R.id.item_selected_icon);

            // Duration is divided by 3600 and shown in hours, and the "#.##" pattern drops
            // trailing zeros, so 5400 shows as "1.5"; prices are divided by 100 the same way, so
            // 990 shows as "9.9".
            dur.setText(priceFormat.format(packet.duration * 1f / 3600));
            unit.setText(R.string.hour);
            // The name passed to the click listener is built from the text just displayed, such as
            // "1.5" followed by the hour string.
            String packetItemName = dur.getText().toString().concat(unit.getText().toString());
            realPrice.setText(priceFormat.format(packet.discountPrice * 1f / 100).concat(" ").concat(getString(R.string.ever_coin)));
            originalPrice.setText(getString(R.string.original_price, priceFormat.format(packet.price * 1f / 100).concat(" ").concat(getString(R.string.ever_coin))));
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Zero size combined with weight-1 row and column specs makes every cell share the
            // grid's width and height equally.
            lp.width = 0;
            lp.height = 0;
            lp.columnSpec = GridLayout.spec(i % 2, 1f);
            lp.rowSpec = GridLayout.spec(i / 2, 1f);
            lp.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            // The index given to the listener equals the child position in the grid because each
            // iteration adds exactly one view, as long as the grid starts empty; setItemSelected
            // relies on this.
            item.setOnClickListener(new DurationOptionClickListener(this, i, packetItemName, packet));
            // If several packets are flagged the last one wins; if none is, no cell is styled but
            // selectedIndex 0 still makes the first packet the purchase target below.
            if (packet.selected) {
                selectedIndex = i;
                applyItemStyle(true, item, dur, unit, itemSelectedIcon);
            }
            itemGrid.addView(item, lp);
        }
        // An empty packet list leaves nothing to select, so no packet or button text is set.
        if (packets.isEmpty()) return;
        // selectedIndex is either 0 or a flagged index below count, so this lookup stays within
        // the list.
        selectedPacket = packets.get(selectedIndex);
        // 更新底部购买按钮的amount
        purchaseButton.setText(getString(R.string.confirm_purchase_transcriptions,
                priceFormat.format(selectedPacket.duration * 1f / 3600).concat(getString(R.string.hour))));
    }

    /**
     * Restyles the grid child at index; a selection is also tracked with its 1-based position, so
     * index 0 is reported as "1".
     */
    static void setItemSelected(TranscriptionsPaymentActivity paymentActivity, boolean selected, int index) {
        View item = paymentActivity.itemGrid.getChildAt(index);
        TextView dur = item.findViewById(R.id.dur);
        TextView unit = item.findViewById(R.id.dur_unit);
        ImageView itemSelectedIcon = item.findViewById(R.id.item_selected_icon);
        paymentActivity.applyItemStyle(selected, item, dur, unit, itemSelectedIcon);
        if (selected) {
            Tracker2.trackEvent("transcriptions", "quota", String.valueOf(index + 1), null);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, TranscriptionsPaymentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.transcription_history).setOnClickListener((v) -> {
            Context context = v.getContext();
            context.startActivity(new Intent(context, TranscriptionHistoryActivity.class));
            Tracker2.trackEvent("transcriptions", "details", "click", null);
        });
        creditText = findViewById(R.id.transcriptions_credit);
        errorGroup = findViewById(R.id.net_error_group);
        contentGroup = findViewById(R.id.content_group);
        purchaseButton = findViewById(R.id.purchase_btn);
        purchaseButton.setOnClickListener((v) -> {
            // Until a packet list has loaded and set selectedPacket, tapping purchase does
            // nothing.
            if (selectedPacket == null) return;
            Context context = v.getContext();
            Intent intent = new Intent(context, WalletPaymentActivity.class);
            intent.putExtra("production_code", selectedPacket.productCode);
            intent.putExtra("production_name", selectedPacket.name);
            context.startActivity(intent);
            Tracker2.trackEvent("transcriptions", "quota", "quota_confirm", null);
        });
        itemGrid = findViewById(R.id.item_grid);
        // Two columns match the i % 2 column and i / 2 row specs that populateItems assigns.
        itemGrid.setColumnCount(2);
        // Set before fetchDurationPackets so the margin exists when populateItems runs; applied on
        // all four sides, adjacent cells end up 16dp apart.
        itemMargin = (int) DisplayUtils.dp2px(TranscriptionsPaymentActivity.this, 8);

        fetchDurationPackets();

        // Shows the manager's cached credit text at once; an empty value keeps the layout's
        // default text until the listener reports a change.
        String availableTime = WalletManager.Holder.INSTANCE.getAvailableTimeText();
        if (!TextHighlightUtil.isEmpty(availableTime)) {
            creditText.setText(availableTime);
        }
        WalletManager.Holder.INSTANCE.addAvailableTimeListener(this);
        findViewById(R.id.back_button).setOnClickListener((v) -> {
            onBackPressed();
        });
        Tracker2.trackEvent("transcriptions", "page", "show", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here stops the manager from calling back into, and keeping a reference to,
        // a destroyed activity.
        WalletManager.Holder.INSTANCE.removeAvailableTimeListener(this);
    }

    private void applyItemStyle(boolean selected, View item, TextView duration, TextView durationUnit, ImageView selectedIcon) {
        item.setBackgroundResource(selected ? R.drawable.transcription_item_bg_selected : R.drawable.transcription_item_bg);
        // Selected cells turn orange and unselected ones dark grey; the unit label follows the
        // same rule.
        duration.setTextColor(Color.parseColor(selected ? "#FFA500" : "#333333"));
        durationUnit.setTextColor(Color.parseColor(selected ? "#FFA500" : "#333333"));
        selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAvailableTimeChanged(int state, String availableTime) {
        // The state argument is ignored; each change simply replaces the credit text.
        creditText.setText(availableTime);
    }
}
