/*
 * Backs a RecyclerView that mixes five kinds of wallet row: a title header, orders, duration
 * packets, trades and a view-all entrance. Each row is a RecyclerInfo. Its type picks both the
 * layout in onCreateViewHolder and the branch in onBindViewHolder, and its data holds the model
 * object, or null for header and entrance rows. Callers set the header and view-all flags first
 * and then call addItems, which appends data rows and then adds the placeholder rows those flags
 * ask for. Order and trade rows open detail screens on click, while the entrance row goes through
 * the listener to the order history screen.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.OrderFormatter;
import app.ui.ThemeHelper;
import app.util.ViewAndStringUtils;

import com.evernote.client.tracker.Tracker2;
import com.obnevio.discoveryinxiang.model.RecyclerInfo;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.Trade;
import com.obnevio.wallet.request.reply.model.UserDurationPacket;

import java.util.ArrayList;
import java.util.List;

public class WalletItemAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order, read directly by getItemCount and getItemViewType. No method here
     * calls a notify method, so whoever changes the list must tell the RecyclerView.
     */
    private List<RecyclerInfo> items = new ArrayList<>();

    private boolean showHeader;
    private boolean showViewAll;
    /**
     * Position of the view-all row recorded by the last addItems call, or -1 when none has been
     * recorded.
     */
    private int footerIndex = -1;

    private AdapterListener listener;

    /**
     * The four colors are picked once, when the adapter is built, from the dark or light variant
     * of the theme. They color duration packet rows in onBindViewHolder.
     */
    private int grayColor = Color.parseColor(ThemeHelper.isDarkTheme() ? "#ffa6a6a6" : "#ff97a0b1");
    private int invalidColor = Color.parseColor(ThemeHelper.isDarkTheme() ? "#ff526776" : "#ffd8d8d8");
    private int primaryTextColor = Color.parseColor(ThemeHelper.isDarkTheme() ? "#ffffffff" : "#ff333333");
    private int validColor = Color.parseColor(ThemeHelper.isDarkTheme() ? "#ff009a3d" : "#ff00b548");

    /**
     * Adds a data-less row of the given type at index, but only when index is the end of the list
     * or the row already there has another type. This keeps repeated calls from stacking rows: a
     * second setShowHeader(true) finds a type-0 row at 0 and adds nothing.
     */
    private void insertItem(int index, int type, Object item) {
        if (index == items.size() || (index < items.size() && items.get(index).type != type)) {
            RecyclerInfo info = new RecyclerInfo();
            info.type = type;
            info.data = null;
            items.add(index, info);
        }
    }

    public void addItems(List<? extends Object> itemList, int type) {
        // The recorded row is removed only while it is not the last row. A view-all row that is
        // still last stays where it is, and the new rows go after it.
        if(footerIndex != -1 && footerIndex < items.size() - 1) {
            items.remove(footerIndex);
            footerIndex = -1;
        }

        // A null list adds no data rows, but the header and view-all steps below still run.
        for (int i = 0; itemList != null && i < itemList.size(); i++) {
            RecyclerInfo info = new RecyclerInfo();
            info.type = type;
            info.data = itemList.get(i);
            items.add(info);
        }

        if (showHeader) {
            insertItem(0, 0, null);
        }

        // Example with an empty list, both flags set and three orders: the orders fill rows 0 to
        // 2. The header goes in at 0 because row 0 has type 1. The entrance is then appended at
        // footerIndex 4, giving five rows.
        if (showViewAll) {
            // footerIndex is assigned the current size before the insert, so it names the appended
            // row.
            insertItem(footerIndex = items.size(), 4, null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    public void clear() {
        items.clear();
    }

    public void setShowViewAll(boolean show) {
        showViewAll = show;
    }

    /**
     * Setting the flag to true adds the header at once. Setting it to false only stops later
     * addItems calls from adding one and leaves an existing header row in place.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        if (showHeader) {
            insertItem(0, 0, null);
        }
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // The title row has nothing to bind.
        } else if (getItemViewType(position) == 1) {
            Order order = (Order) items.get(position).data;
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.titleView.setText(order.title);
            viewHolder.dateView.setText(OrderFormatter.formatDate(order.modifiedTime));
            viewHolder.amountView.setText(OrderFormatter.formatOrderAmount(order));
            viewHolder.amountView.setTextColor(OrderFormatter.getOrderAmountColor(order));
            viewHolder.statusView.setText(OrderFormatter.getOrderStatusText(order.status));
            // Refund orders get their own status color and every other status shares one. It is
            // set on each bind because holders are reused.
            viewHolder.statusView.setTextColor(Color.parseColor(order.status == OrderStatus.REFUND ? "#FD8E04" : "#97A0B1"));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // Triggers the activity class's static initialization.
                    int placeholder = WalletOrderDetailActivity.placeholderCode;
                    Intent intent = new Intent(context, WalletOrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The keys "bundle" and "order_data" must match the ones
                    // WalletOrderDetailActivity.onCreate reads, or that screen finishes right
                    // away.
                    bundle.putParcelable("order_data", order);
                    intent.putExtra("bundle", bundle);
                    context.startActivity(intent);
                }
            });
        } else if (getItemViewType(position) == 2) {
            UserDurationPacket packet = (UserDurationPacket) items.get(position).data;
            PacketViewHolder viewHolder = (PacketViewHolder) holder;
            // Statuses 0 and 1 count as active rows, and every other value greys the whole row.
            // Both paths set all four text colors and the icon's visibility, so a recycled holder
            // never keeps the look of the packet it showed before.
            if (packet.packetStatus == 1 || packet.packetStatus == 0) {
                viewHolder.titleView.setTextColor(primaryTextColor);
                viewHolder.dateView.setTextColor(grayColor);
                viewHolder.amountView.setTextColor(grayColor);
                viewHolder.statusView.setTextColor(validColor);
                viewHolder.stateIcon.setVisibility(View.GONE);
            } else {
                viewHolder.titleView.setTextColor(invalidColor);
                viewHolder.dateView.setTextColor(invalidColor);
                viewHolder.amountView.setTextColor(invalidColor);
                viewHolder.statusView.setTextColor(invalidColor);
                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                // Statuses 2, 3 and 4 each get their own badge. Any other inactive status is
                // greyed with no badge.
                if (packet.packetStatus == 2) {
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_item_invalid_logo);
                } else if (packet.packetStatus == 3) {
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_item_expired_logo);
                } else if (packet.packetStatus == 4) {
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_item_exhaust_logo);
                } else {
                    viewHolder.stateIcon.setVisibility(View.GONE);
                }
            }

            viewHolder.titleView.setText(packet.name);
            viewHolder.dateView.setText(viewHolder.itemView.getResources().getString(
                    R.string.premium_extend_normal_expires, OrderFormatter.formatDate(packet.expireTimeAt)));
            viewHolder.statusView.setText(OrderFormatter.formatDuration(packet.availableTime));

        } else if (getItemViewType(position) == 3) {
            Trade trade = (Trade) items.get(position).data;
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.titleView.setText(trade.title);
            viewHolder.dateView.setText(OrderFormatter.formatDate(trade.createTime));
            // Trade rows reuse the amount view to show the transcription status text and color.
            viewHolder.amountView.setText(OrderFormatter.getTranscribingStatusText(trade.convertStatus));
            viewHolder.amountView.setTextColor(OrderFormatter.getTranscribingStatusColor(trade.convertStatus));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, TranscriptionDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("TRADE_DATA", trade);
                    intent.putExtra("BUNDLE_KEY", bundle);
                    context.startActivity(intent);
                    Tracker2.trackEvent(
                            "transcriptions_details",
                            "details",
                            "click",
                            null
                    );
                }
            });
        } else if (getItemViewType(position) == 4) {
            EntranceViewHolder viewHolder = (EntranceViewHolder) holder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the entrance does nothing. With one, the listener must be
                    // a WalletItemListener, and its activity's listReply becomes the first page
                    // the history screen shows.
                    if (listener != null) {
                        WalletItemListener walletItemListener = (WalletItemListener) listener;
                        WalletActivity walletActivity = walletItemListener.activity;
                        WalletOrderHistoryActivity.start(walletActivity, walletActivity.listReply);
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 3 share ItemViewHolder but inflate different layouts, so both layouts need
        // the four ids it looks up. Any type outside 0 to 4 yields null.
        if (viewType == 0) {
            return new TitleViewHolder(ViewAndStringUtils.inflateView(parent, R.layout.trade_history_title, parent, false));
        } else if (viewType == 1) {
            return new ItemViewHolder(ViewAndStringUtils.inflateView(parent, R.layout.wallet_order_item, parent, false));
        } else if (viewType == 2) {
            return new PacketViewHolder(ViewAndStringUtils.inflateView(parent, R.layout.trans_dur_item, parent, false));
        } else if (viewType == 3) {
            return new ItemViewHolder(ViewAndStringUtils.inflateView(parent, R.layout.trans_history_item, parent, false));
        } else if (viewType == 4) {
            return new EntranceViewHolder(ViewAndStringUtils.inflateView(parent, R.layout.view_all_trade_history_entrance, parent, false));
        }
        return null;
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView amountView;
        public TextView statusView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            dateView = itemView.findViewById(R.id.date);
            amountView = itemView.findViewById(R.id.amount_desc);
            statusView = itemView.findViewById(R.id.order_status);
        }
    }

    /**
     * Duration packet rows need the four text ids from ItemViewHolder plus item_state_icon in
     * trans_dur_item.
     */
    private static class PacketViewHolder extends ItemViewHolder{
        public ImageView stateIcon;

        public PacketViewHolder(@NonNull View itemView) {
            super(itemView);
            stateIcon = itemView.findViewById(R.id.item_state_icon);
        }
    }

    private static class EntranceViewHolder extends RecyclerView.ViewHolder {

        public EntranceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Empty type used only as the listener's declared type; the entrance click casts it to
     * WalletItemListener.
     */
    public interface AdapterListener {
    }
}
