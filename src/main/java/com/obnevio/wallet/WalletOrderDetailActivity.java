/*
 * Shows the details of one wallet order handed over in the intent: amount, status, order number,
 * title, time and payment method. onCreate finishes at once when no order arrives, before any view
 * is looked up.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.wallet.OrderFormatter;
import app.wallet.PayType;

import com.evernote.Evernote;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;
import com.obnevio.wallet.request.reply.model.Order;

public class WalletOrderDetailActivity extends EvernoteFragmentActivity {
    /**
     * Read by WalletItemAdapter just before it starts this screen. Its value is 0, and nothing in
     * this class reads it.
     */
    public static final int placeholderCode;

    static {
        placeholderCode = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read under "bundle" and then "order_data", the keys WalletItemAdapter writes.
        Bundle extras = getIntent().getBundleExtra("bundle");
        Order order = null;
        if (extras != null) {
            order = extras.getParcelable("order_data");
        }
        if (order == null) {
            finish();
            return;
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        int orderAmountColor = OrderFormatter.getOrderAmountColor(order);
        TextView amountView = findViewById(R.id.amount_desc);
        // The ever_coin string is cut out of the formatted amount. For balance orders the separate
        // unit view is shown instead, in the same amount color.
        amountView.setText(OrderFormatter.formatOrderAmount(order).replace(getString(R.string.ever_coin),""));
        amountView.setTextColor(orderAmountColor);

        TextView unitView = findViewById(R.id.unit);
        int visibility = (OrderFormatter.isBalanceOrder(order)) ? View.VISIBLE : View.GONE;
        unitView.setVisibility(visibility);
        unitView.setTextColor(orderAmountColor);

        TextView statusView = findViewById(R.id.order_status);
        statusView.setText(OrderFormatter.getOrderStatusText(order.status));

        TextView transCodeView = findViewById(R.id.trans_code_desc);
        TextView transContentView = findViewById(R.id.trans_content_desc);
        TextView transTimeView = findViewById(R.id.trans_time_desc);
        TextView transPayWayView = findViewById(R.id.trans_pay_way_desc);

        transCodeView.setText(order.orderNumber);
        transContentView.setText(order.title);
        transTimeView.setText(OrderFormatter.formatDate(order.modifiedTime));

        PayType payType = order.payType;
        // -1 marks a pay type outside the four groups below, including a null payType, and leaves
        // the payment method text empty.
        int payTypeStringId = -1;
        if (payType == PayType.BALANCE_NON_ITUNES || payType == PayType.BALANCE_ITUNES) {
            payTypeStringId = R.string.pay_type_balance;
        } else if (payType == PayType.WXPAY || payType == PayType.WXPAY_APP || payType == PayType.WXPAY_H5 || payType == PayType.WXPAY_OFF || payType == PayType.WXPAY_WEB) {
            payTypeStringId = R.string.pay_type_wechat_pay;
        } else if (payType == PayType.ALIPAY || payType == PayType.ALIPAY_APP || payType == PayType.ALIPAY_H5 || payType == PayType.ALIPAY_WEB) {
            payTypeStringId = R.string.pay_type_alipay;
        } else if (payType == PayType.ITUNES_PAY) {
            payTypeStringId = R.string.pay_type_itunes_pay;
        }

        // The string is resolved through the application context rather than through this
        // activity.
        transPayWayView.setText(payTypeStringId != -1 ? Evernote.getAppContext().getResources().getString(payTypeStringId) : "");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_order_detail_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
